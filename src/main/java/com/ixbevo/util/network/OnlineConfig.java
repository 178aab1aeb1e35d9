/*
 * Loads a remote JSON configuration through a SelfCheckingUrlAsset and serves typed values from
 * it. get builds one instance per settings name, wires its asset with this object as delegate and
 * listener, starts a status check and loads whatever JSON is already available. Each
 * EventNewVersionAvailable from the asset reloads the JSON into a SubstitutionMap and fires
 * EventValuesDidChange on the main thread. Downloaded data passes the delegate check only if it
 * parses as a map and contains the validation key.
 */
package com.ixbevo.util.network;

import android.graphics.Color;

import com.ixbevo.util.Data;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.Storage;
import com.ixbevo.util.SubstitutionMap;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OnlineConfig implements Listener<UrlAsset>, UrlAsset.UrlAssetDelegate {

    public static final String EventValuesDidChange = "EventValuesDidChange";

    /**
     * Instances by name; get fills an entry once per name and returns the cached one afterwards.
     */
    protected static Map<String, OnlineConfig> configs = new HashMap<>();
    protected static OnlineConfig defaultConfig = null;

    /**
     * Returns null when no settings exist for name; such names are not cached and are looked up
     * again on every call. The asset uses config.json as its file name and is not inflatable.
     */
    public static OnlineConfig get(String name) {
        OnlineConfig ret = configs.get(name);

        if (ret == null) {
            OnlineConfigSettings ocs = OnlineConfigSettings.getSettings(name);
            if (ocs == null) {
                ret = null;
            } else {
                ret = ocs.newInstance();
                ret.setName(name);
                ret.setValidationKey(ocs.getValidationKey());
                String backup = ocs.getBackupPath();
                File backupFile = Storage.resolve(backup);
                String workPath = ocs.getLocalPath();
                File workFolder = null;
                if (workPath != null) {
                    workFolder = Storage.getFile(workPath);
                }
                URL remote = TypeUtil.toURL(ocs.getRemoteUrl());

                SelfCheckingUrlAsset asset = new SelfCheckingUrlAsset(ret,
                        workFolder,
                        "config.json",
                        remote,
                        backupFile,
                        false);
                ret.setAsset(asset);
                configs.put(name, ret);
            }
        }
        return ret;
    }

    public static OnlineConfig getDefault() {
        return defaultConfig;
    }


    public final ListenerRefs<OnlineConfig> listeners = new ListenerRefs<>();


    protected SelfCheckingUrlAsset asset;
    protected Map<String, Integer> cachedColors;
    protected String name;
    protected String validationKey;
    protected SubstitutionMap values;

    public void checkForUpdate() {
        if (asset != null) {
            asset.checkStatus();
        }
    }

    public boolean getBoolean(String key) {
        return TypeUtil.toBoolean(getString(key));
    }

    /**
     * Prepends "#" and parses with Color.parseColor, which throws on malformed text; for example
     * FF0000 gives 0xFFFF0000. Parsed colors are cached per key until setValues replaces the
     * values.
     */
    public int getHexColor(String key) throws Exception {
        Integer cachedColor = cachedColors == null ? null : cachedColors.get(key);
        int color;
        if (cachedColor != null) {
            color = cachedColor;
        } else {
            String colorHex = getString(key);
            color = Color.parseColor("#" + colorHex);
            if (cachedColors == null) cachedColors = new HashMap<>();
            cachedColors.put(key, color);
        }
        return color;
    }

    /**
     * Converts the string value with TypeUtil.toInt, passing defVal for it to fall back on.
     */
    public int getInt(String name, int defVal) {
        return TypeUtil.toInt(getString(name), defVal);
    }

    public long getLong(String name, long defVal) {
        return TypeUtil.toLong(getString(name), defVal);
    }

    /**
     * Null when no values are loaded yet or name is null; params are handed on to
     * SubstitutionMap.getMap.
     */
    public Map<String, Object> getMap(String name, Map<String, Object> params) {
        return values == null || name == null ? null : values.getMap(name, params);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getRawMap(String name) {
        return values == null || name == null ? null : values.getRawMap(name);
    }

    public String getString(String name) {
        return values == null ? null : values.getString(name);
    }

    public String getString(String name, Map<String, Object> params) {
        return values == null ? null : values.getString(name, params);
    }

    public SubstitutionMap getValues() {
        return values;
    }

    /**
     * Clears the color cache first so colors are parsed again from the new values, and runs the
     * valuesDidChange hook before listeners are told.
     */
    public void setValues(SubstitutionMap vals) {
        cachedColors = null;
        values = vals;
        valuesDidChange();
        listeners.fireOnMainThread(this, EventValuesDidChange, null);
    }

    // Synchronized: the start-up load on the main thread and the load of a new download on a
    // download thread each read the current version and set its values as one step, so the
    // newer values are never replaced by older ones read before them.
    private synchronized void load() {

        Map<String, Object> map = asset.getJson();

        if (map != null) {
            setValues(SubstitutionMap.substitutionMapWithBaseValues(map));
        }
    }

    @Override
    public void on(UrlAsset source, Event e) {
        // Only a new version triggers a reload; other asset events are ignored.
        if (e.is("EventNewVersionAvailable")) {
            load();
        }
    }

    public void setAsDefault() {
        OnlineConfig.defaultConfig = this;
    }

    private void setAsset(SelfCheckingUrlAsset a) {
        if (asset != null) {
            asset.listeners.addWeak(this);
            asset.delegate.setNull();
        }
        asset = a;

        // load runs at once with whatever JSON the asset already holds; a newer download arrives
        // later through on.
        if (a != null) {
            a.delegate.setWeak(this);
            a.listeners.addWeak(this);
            a.checkStatus();

            load();
        }
    }

    private void setValidationKey(String v) {
        validationKey = v;
    }

    /**
     * Hook for subclasses, called after values are replaced and before EventValuesDidChange is
     * fired.
     */
    protected void valuesDidChange() {
    }

    @Override
    public void urlAssetValidateData(UrlAsset urlAsset, Data data) throws Exception {
        Map<String, Object> map = data.readJson();
        if (map == null) {
            throw new Exception("Unable to parse config data");
        }
        else if (validationKey != null && validationKey.length() > 0) {
            Object ret = MapUtil.getObject(map, validationKey, "/");
            if (ret == null) {
                throw new Exception("Failed to validate config data");
            }
        }
    }

}
