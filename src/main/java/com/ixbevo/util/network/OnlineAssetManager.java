/*
 * Keeps one OnlineAsset per registered key, built from the map an OnlineConfig holds under that
 * key, and keeps it in step with config changes. register records the key and an optional asset
 * class, then update creates, refreshes or removes the asset and fires EventUpdate to that key's
 * listeners. Each time the config fires EventValuesDidChange, update runs again for every key in
 * registration order. The config is held weakly, so once it is collected register and update build
 * nothing.
 */
package com.ixbevo.util.network;

import android.text.TextUtils;

import com.ixbevo.util.Log;
import com.ixbevo.util.Ref;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnlineAssetManager {
    private static final String TAG = "NewsApp";

    private static OnlineAssetManager defaultInstance;
    public static final String EventUpdate = "EventUpdate";

    protected final Map<String, OnlineAsset> assets = new HashMap<>();
    protected final Map<String, Class<? extends OnlineAsset>> classes = new HashMap<>();
    protected final Ref<OnlineConfig> configRef = new Ref<>();
    protected Map<String, Object> defaultParameters;
    /**
     * Registered keys in registration order without duplicates; this is the order in which updates
     * run after a config change.
     */
    protected final ArrayList<String> keys = new ArrayList<>();
    protected final Map<String, ListenerRefs<OnlineAssetManager>> listeners = new HashMap<>();

    /**
     * config must not be null; the listener added to it is held strongly by the config.
     */
    public OnlineAssetManager(OnlineConfig config, Map<String, Object> defaultParameters) {
        this.configRef.setWeak(config);
        this.defaultParameters = defaultParameters;

        config.listeners.addStrong(new Listener<OnlineConfig>() {
            @Override
            public void on(OnlineConfig cfg, Event e) {
                if (e.is(OnlineConfig.EventValuesDidChange)) {
                    for (String key : keys) {
                        update(cfg, key);
                    }
                }
            }
        });
    }

    public static OnlineAssetManager getDefault() {
        return defaultInstance;
    }

    /**
     * Besides storing the listener, fires EventUpdate to it alone at once, so a late listener sees
     * the current state without waiting for the next change.
     */
    public void addListener(String key, Listener<OnlineAssetManager> listener, boolean strongRef) {
        if (key != null && key.length() != 0 && listener != null) {
            ListenerRefs<OnlineAssetManager> lr = listeners.get(key);
            if (lr == null) {
                lr = new ListenerRefs<>();
                listeners.put(key, lr);
            }
            lr.add(listener, strongRef);

            Event.trigger(listener, this, EventUpdate, key);
        }
    }

    public void checkForUpdate(String key) {
        OnlineAsset ass = getAsset(key);
        if (ass != null) {
            ass.checkForUpdate();
        }
    }

    public OnlineAsset getAsset(String key) {
        return assets.get(key);
    }

    /**
     * Linear scan; with duplicate identifiers the match returned depends on HashMap iteration
     * order.
     */
    public OnlineAsset getAssetById(String assetId) {
        OnlineAsset ret = null;

        if (assetId != null) {
            for (OnlineAsset ass : assets.values()) {
                if (ass != null && TextUtils.equals(ass.getIdentifier(), assetId)) {
                    ret = ass;
                    break;
                }
            }
        }
        return ret;
    }

    public Map<String, Object> getDefaultParameters() {
        return defaultParameters;
    }

    public void setDefaultParameters(Map<String, Object> params) {
        this.defaultParameters = params;
    }

    /**
     * A null class makes update build the asset with OnlineAsset.create. Re-registering a key
     * replaces its class but keeps an existing asset, because update reuses it.
     */
    public void register(String key) {
        if (key != null) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
            classes.put(key, null);
            update(configRef.get(), key);
        }
    }

    public void register(String key, Class<? extends OnlineAsset> cls) {
        if (key != null) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
            classes.put(key, cls);
            update(configRef.get(), key);
        }
    }

    public void register(String key, Class<? extends OnlineAsset> cls, Listener<OnlineAssetManager> listener, boolean strongRef) {
        if (key != null) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
            classes.put(key, cls);
            addListener(key, listener, strongRef);
            update(configRef.get(), key);
        }
    }

    public void removeListener(String key, Listener<OnlineAssetManager> listener) {
        if (key != null && key.length() != 0 && listener != null) {
            ListenerRefs<OnlineAssetManager> lr = listeners.get(key);
            if (lr != null) {
                lr.remove(listener);
                if (lr.isEmpty()) {
                    listeners.remove(key);
                }
            }
        }
    }

    public OnlineAssetManager setDefault() {
        OnlineAssetManager.defaultInstance = this;
        return this;
    }

    /**
     * The definition is the config map for key, with defaultParameters passed to getMap. An
     * existing asset is updated in place; otherwise one is made from the registered class (needing
     * a public no-argument constructor) or by OnlineAsset.create. A null or rejected definition, a
     * failed instantiation or an asset outside its validity window removes the key and destroys
     * any old asset.
     */
    public void update(OnlineConfig cfg, String key) {
        if (cfg != null && key != null) {
            Map<String, Object> def = cfg.getMap(key, defaultParameters);
            OnlineAsset oa = null;
            OnlineAsset oldAss = getAsset(key);

            if (oldAss == null) {
                if (def != null) {
                    Class<? extends OnlineAsset> cls = classes.get(key);
                    if (cls == null) {
                        oa = OnlineAsset.create(def);
                    } else {
                        try {
                            oa = cls.newInstance();
                            if (!oa.update(def)) {
                                oa = null;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error instantiating class", e);
                        }
                    }
                }
            } else {
                if (oldAss.update(def)) {
                    oa = oldAss;
                }
            }

            if (oa != null && !oa.isValid()) {
                oa = null;
            }

            if (oa == null) {
                assets.remove(key);
                if (oldAss != null) {
                    oldAss.destroy();
                }
            } else {
                assets.put(key, oa);
                // resume restores the periodic checks that makeAsset leaves paused and starts an
                // immediate check.
                oa.resume();
            }

            // Listeners hear EventUpdate after every call, whether the asset was added, kept or
            // removed.
            ListenerRefs<OnlineAssetManager> lr = listeners.get(key);
            if (lr != null) {
                lr.fire(this, EventUpdate, key);
            }
        }
    }

}
