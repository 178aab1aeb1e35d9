package com.ixbevo.ad.dfp;

import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.Size;
import com.ixbevo.util.StringUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;
import com.ixbevo.util.network.OnlineAsset;
import com.ixbevo.util.network.OnlineAssetManager;

import java.util.List;
import java.util.Map;

/**
 * Listens for online asset updates and keeps only the ServingAdsKey manifest, which drives the
 * suggested ad sizes. Listeners are told through EventServingAdsChanged.
 */
public class AdManager implements Listener<OnlineAssetManager> {

    // events
    public static final String EventServingAdsChanged = "EventServingAdsChanged";

    // property keys
    public static final String ServingAdsKey = "ad/settings/serving-ads";

    /**
     * Stays null until init() or setDefault() runs, so getDefault() can return null.
     */
    private static AdManager Default;

    public final ListenerRefs<AdManager> listeners = new ListenerRefs<>();

    private OnlineAsset servingAdsAsset;
    private Map<String, Object> servingAds;

    /**
     * @return   the default AdManager instance
     */
    public static AdManager getDefault () {
        return Default;
    }

    /**
     * The asset's manifest is downloaded after the asset is registered, so it is taken when its
     * content is ready.
     */
    private final Listener<OnlineAsset> servingAdsReady = new Listener<OnlineAsset>() {
        @Override
        public void on(OnlineAsset asset, Event event) {
            if (event.is(OnlineAsset.EventContentReady) && asset == servingAdsAsset) {
                servingAds = asset.getManifest();
                listeners.fire(AdManager.this, EventServingAdsChanged, null);
            }
        }
    };

    @Override
    public void on(OnlineAssetManager source, Event event) {
        if (event.is("EventUpdate")) {
            String key = (String) event.info;
            if (ServingAdsKey.equals(key)) {
                servingAdsAsset = source.getAsset(key);
                if (servingAdsAsset != null) {
                    servingAdsAsset.listeners.addWeak(servingAdsReady);
                }
                // If the asset is missing, the cached manifest is cleared and every suggestion
                // becomes null. Listeners are still notified in that case.
                servingAds = (servingAdsAsset == null) ? null : servingAdsAsset.getManifest();
                listeners.fire(this, EventServingAdsChanged, null);
            }
        }
    }

    /**
     * Initialize the default AdManager instance
     */
    public static void init () {

        // setDefault() runs before setup(), so Default is already set when the asset registration
        // is made.
        new AdManager()
            .setDefault()
            .setup();

    }

    /**
     * Set the default AdManager instance
     *
     * @return the current AdManager instance
     */
    public AdManager setDefault () {
        Default = this;
        return this;
    }

    private void setup () {

        OnlineAssetManager om = OnlineAssetManager.getDefault();
        // Only this key is registered. on() also drops updates for any other key.
        om.register(ServingAdsKey, null, this, false);

    }

    /**
     * Suggest the ad size (width and height) to load for a banner
     *
     * @param banner  the banner with the ad unit
     * @return   the suggested {@link AdSize} with width and height. Null if no suggestion
     */
    public AdSize getSuggestedServingSize (Banner banner) {
        if (banner == null) {
            return null;
        }

        String code = banner.getAdUnitID();
        if (code == null) {
            return null;
        }

        // Only the last path segment of the ad unit ID is used. For example, "/1234/news/top"
        // gives "top" and the key "adUnitSizes/top".
        code = StringUtil.getLastComponent(code, "/");
        if ((code == null) || (code.length() == 0)) {
            return null;
        }

        String key = "adUnitSizes/" + code;

        String sizesStr = MapUtil.getString(servingAds, key, "/");
        if (TextUtils.isEmpty(sizesStr)) {  // can't find key
            return null;
        }

        // The sizes are comma-separated and kept in their listed order. The first listed size that
        // matches a banner size wins, not the first banner size.
        String[] sizeStrings = StringUtil.splitBySeparator(sizesStr, ",");
        if ((sizeStrings == null) || (sizeStrings.length == 0)) {
            return null;
        }

        AdSize ret = null;
        boolean found = false;

        AdSize validAdSizes[] = banner.getValidAdSizes();
        List<AdSize> supportedSizes = banner.getSizes();

        // The banner's valid sizes are tried first. Its supported sizes are a fallback, used only
        // when no listed size matches a valid one. This also covers valid sizes that are set but
        // never match.
        if (validAdSizes != null) {     // a list of "valid" sizes has been set, use the list
            for (String sizeString : sizeStrings) {
                Size size = Size.createFromString(sizeString);
                if (size != null) {
                    for (AdSize adSize : validAdSizes) {
                        // A match needs the width and the height to be exactly equal.
                        if (size.equals(adSize.getWidth(), adSize.getHeight())) {
                            // only sizes in the valid list would be set
                            ret = new AdSize((int) size.width, (int) size.height);
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
            }
        }

        if (!found) {
            // can't find any valid size in the wanted list
            if ((supportedSizes!= null) && (supportedSizes.size() > 0)) {
                for (String sizeString : sizeStrings) {
                    Size size = Size.createFromString(sizeString);
                    if (size != null) {
                        for (AdSize adSize : supportedSizes) {
                            if (size.equals(adSize.getWidth(), adSize.getHeight())) {
                                ret = new AdSize((int) size.width, (int) size.height);
                                found = true;
                                break;
                            }
                        }
                        if (found) break;
                    }
                }
            }
        }

        return ret;
    }

}
