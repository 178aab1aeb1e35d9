/*
 * Describes one downloadable asset by a definition map (id, url, validity window, check timing,
 * backup path, inflatable flag) and keeps a SelfCheckingUrlAsset working in a folder named by the
 * id under the online-assets root. update parses a definition into fields between beginUpdates and
 * endUpdates. endUpdates then runs makeAsset, which replaces the underlying asset only when the
 * url or the resolved backup file has changed. When that asset reports EventContentReady, the
 * definition is saved into its metadata store, the manifest is reloaded and, inside the validity
 * window, the event is passed on to this object's listeners. Static helpers rebuild assets from
 * saved folders and clear the content of expired ones.
 */
package com.ixbevo.util.network;

import android.text.TextUtils;

import com.ixbevo.util.DateUtil;
import com.ixbevo.util.GsonUtil;
import com.ixbevo.util.LangUtil;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.PersistentKeyValueStore;
import com.ixbevo.util.Storage;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class OnlineAsset implements Listener<UrlAsset> {

    /**
     * Key under which toMap output is stored in the underlying asset's metadata store;
     * getDefinitionFromFolder looks up the same key.
     */
    private static final String AssetFile = "asset";
    public static final String EventContentReady = "EventContentReady";

    public static OnlineAsset create(File baseFolder) {
        return create(getDefinitionFromFolder(baseFolder));
    }

    /**
     * Returns null for a null map and for a definition that update rejects (no non-empty id or no
     * parsable url), so callers never get a half-initialised asset.
     */
    public static OnlineAsset create(Map<String, Object> def) {
        OnlineAsset ret;

        if (def == null) {
            ret = null;
        } else {
            ret = new OnlineAsset();
            if (!ret.update(def)) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Reads meta.json in the folder and returns its "asset" sub-map; null when the folder is null,
     * the file cannot be read as a map, or the key is missing.
     */
    public static Map<String, Object> getDefinitionFromFolder(File baseFolder) {
        Map<String, Object> ret = null;
        if (baseFolder != null) {
            File file = new File(baseFolder, "meta.json");
            Map<String, Object> map = GsonUtil.toMapOrNull(file);
            if (map != null) {
                ret = MapUtil.getMap(map, "asset", null);
            }
        }
        return ret;
    }

    public static File getRootFolder() {
        return Storage.getFile("App/OnlineAssets");
    }

    /**
     * Walks each subfolder of the root, rebuilds an asset from its saved definition and clears the
     * content of those whose validity window has passed or not yet begun; folders without a usable
     * definition are left alone.
     */
    public static void houseKeep() {
        File root = getRootFolder();

        if (root != null) {
            File[] subDirs = root.listFiles();
            if (subDirs != null) {
                for (File res : subDirs) {
                    if (res.isDirectory()) {
                        OnlineAsset oa = create(res);
                        if (oa != null && !oa.isValid()) {
                            oa.clearContent();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives EventContentReady, fired on the main thread once new content is in place and the
     * asset is inside its validity window.
     */
    public final ListenerRefs<OnlineAsset> listeners = new ListenerRefs<>();
    protected SelfCheckingUrlAsset asset;
    protected String backupPath;
    /**
     * Milliseconds between checks while resumed; update converts the seconds given in the
     * definition, e.g. 1.5 becomes 1500.
     */
    protected long checkInterval;
    protected long checkIntervalVariance;
    protected String identifier;
    protected Map<String, Object> manifest;
    protected boolean updating;
    protected URL url;
    protected Date validFrom;
    protected Date validTo;

    /**
     * Chooses the file name handed to the underlying asset: manifest.json when true, Datafile
     * otherwise.
     */
    protected boolean inflatable = true;
    /**
     * pause and resume do not change this flag, so in this class it stays true and each asset
     * built by makeAsset starts paused until resume is called.
     */
    protected boolean paused = true;

    public void beginUpdates() {
        updating = true;
    }

    public void checkForUpdate() {
        SelfCheckingUrlAsset ass = getAsset();
        if (ass != null) {
            ass.checkStatus();
        }
    }

    public void clearContent() {
        if (asset != null) {
            asset.clearAll();
        }
    }

    public void destroy() {
        if (asset != null) {
            asset.listeners.remove(this);
            asset.destroy();
        }
    }

    /**
     * Runs makeAsset once after a batch of field changes, so the underlying asset is rebuilt
     * against the complete new url and backup path rather than a mix of old and new values.
     */
    public void endUpdates() {
        updating = false;
        makeAsset();
    }

    /**
     * Two assets are equal when their identifiers match, including both being null; url and all
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret;

        if (!(o instanceof OnlineAsset)) {
            ret = false;
        } else {
            OnlineAsset oa = (OnlineAsset) o;
            ret = TextUtils.equals(identifier, oa.identifier);
        }
        return ret;
    }

    protected void fireEvent(String event, Object info) {
        listeners.fire(this, event, info);
    }

    public SelfCheckingUrlAsset getAsset() {
        return asset;
    }

    public File getContentFile(String file) {
        File dir = getContentFolder();
        return dir == null ? null : new File(dir, file);
    }

    /**
     * Null while no underlying asset exists, e.g. before a successful update or when the
     * identifier would place the work folder outside the root.
     */
    public File getContentFolder() {
        return asset == null ? null : asset.getContentFolder();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String id) {
        this.identifier = id;
    }

    public Map<String, Object> getManifest() {
        return manifest;
    }

    /**
     * path separates nested manifest keys with "/"; manifest is the JSON loaded at the last
     * content-ready event.
     */
    public String getManifestString(String path, String defVal) {
        return MapUtil.getString(manifest, path, defVal, "/");
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Both bounds are inclusive and a null bound is open, so an asset with neither date is always
     * valid.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return (validFrom == null || now >= validFrom.getTime())
                && (validTo == null || now <= validTo.getTime());
    }

    /**
     * Rebuilds only when the url or the resolved backup file differs from the current asset's; a
     * change of identifier or inflatable alone keeps the existing asset. The old asset is unhooked
     * and destroyed first, and is replaced by null when url or identifier is missing or the work
     * folder lies outside the root.
     */
    protected void makeAsset() {
        URL currentUrl = asset == null ? null : asset.getUrl();
        File currentBak = asset == null ? null : asset.getBackupFile();
        File backup = Storage.resolve(backupPath);

        if (!LangUtil.equals(url, currentUrl) || !LangUtil.equals(backup, currentBak)) {
            if (asset != null) {
                asset.listeners.remove(this);
                asset.destroy();
            }

            SelfCheckingUrlAsset newAsset = null;

            File root = getRootFolder();
            File workFolder = identifier == null ? null : new File(root, identifier);

            if (url != null && identifier != null && identifier.length() > 0
                    && isWithinFolder(workFolder, root == null ? new File("").getAbsoluteFile() : root)) {
                String s = inflatable ? "manifest.json" : "Datafile";
                newAsset = new SelfCheckingUrlAsset(
                        null,
                        workFolder,
                        s,
                        url,
                        backup,
                        inflatable
                );

                newAsset.listeners.addWeak(this);
            }

            asset = newAsset;

            // Reapplies the paused state to the new asset, since a fresh asset does not carry over
            // the interval or network observation of the destroyed one.
            if (paused) {
                pause();
            } else {
                resume();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and links; the separator is appended so a sibling
     * like /a/bc does not count as inside /a/b. Any I/O failure counts as outside.
     */
    private static boolean isWithinFolder(File file, File base) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void on(UrlAsset source, Event event) {
        // asset should not be used directly because it may have shifted to a new asset already
        final SelfCheckingUrlAsset scua = (SelfCheckingUrlAsset) source;

        if (event.is(EventContentReady)) {
            // The metadata save, manifest update and event all run on the main thread, whatever
            // thread the asset reported from.
            ThreadUtil.runOrPostOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PersistentKeyValueStore meta = scua.getMetaDataStore();
                    if (meta != null) {
                        // Saves the current definition beside the content so
                        // getDefinitionFromFolder can rebuild this asset later, as houseKeep does.
                        meta.put(AssetFile, toMap());
                        meta.saveLater();
                    }

                    manifest = scua.getJson();
                    // Content arriving outside the validity window still updates manifest but is
                    // not announced to listeners.
                    if (isValid()) {
                        fireEvent(EventContentReady, null);
                    }
                }
            });
        }
    }

    /**
     * Sets the asset's check interval to 0 and turns off network-status observation; the stored
     * interval values are kept for resume.
     */
    public void pause() {
        if (asset != null) {
            asset.setObservesNetworkStatusChanges(false);
            asset.setCheckInterval(0, 0);
        }
    }

    /**
     * Restores the stored interval and variance and starts an immediate status check.
     */
    public void resume() {
        if (asset != null) {
            asset.setObservesNetworkStatusChanges(true);
            asset.setCheckInterval(checkInterval, checkIntervalVariance);
            asset.checkStatus();
        }
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    /**
     * Produces the keys update reads, with intervals turned back into seconds (1500 ms becomes
     * 1.5), so the result can be passed to create or update to rebuild an equal asset; url is left
     * out when null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> ret = new HashMap<>();

        ret.put("id", identifier);
        ret.put("valid-from", DateUtil.formatIso8601(validFrom));
        ret.put("valid-to", DateUtil.formatIso8601(validTo));
        if (url != null) {
            ret.put("url", url.toString());
        }
        ret.put("backup", backupPath);
        ret.put("check-interval", checkInterval / 1000.0);
        ret.put("check-variance", checkIntervalVariance / 1000.0);
        ret.put("inflatable", inflatable);

        return ret;
    }

    /**
     * Returns false and changes nothing unless the map has a non-empty id and a url; missing
     * optional keys fall back to zero intervals, open dates, inflatable true and no backup path.
     */
    public boolean update(Map<String, Object> def) {
        boolean ret = false;

        if (def != null) {
            String id = MapUtil.getString(def, "id", null);
            URL url = MapUtil.getURL(def, "url", null);

            if (id != null && id.length() > 0 && url != null) {
                beginUpdates();

                // Dates in the definition are read with the zone returned by
                // DateUtil.getHongKongTimezone.
                TimeZone tz = DateUtil.getHongKongTimezone();
                // Seconds to milliseconds; the cast truncates, so 0.0004 becomes 0.
                checkInterval = (long) (MapUtil.getDouble(def, "check-interval", 0.0, null) * 1000);
                checkIntervalVariance = (long) (MapUtil.getDouble(def, "check-variance", 0.0, null) * 1000);
                validFrom = MapUtil.getDate(def, tz, "valid-from", null);
                validTo = MapUtil.getDate(def, tz, "valid-to", null);
                inflatable = MapUtil.getBoolean(def, "inflatable", true, null);
                setBackupPath(MapUtil.getString(def, "backup", null));
                setIdentifier(id);
                setUrl(url);

                endUpdates();
                ret = true;
            }
        }

        return ret;
    }

}
