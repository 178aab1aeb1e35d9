/*
 * Holds a static registry of named configuration sources keyed by environment name (prd, dev,
 * uat). Each entry gives the OnlineConfig subclass to build, a bundled backup path, a local work
 * path, a remote address and a validation key. OnlineConfig.get looks a name up here and turns the
 * entry into a wired, loaded instance.
 */
package com.ixbevo.util.network;

import com.ixbevo.express.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigSettings {


    /**
     * Mutable and package-visible; entries are shared objects, so setters on a returned settings
     * object change what later OnlineConfig.get calls build for names not yet cached.
     */
    static final Map<String, OnlineConfigSettings> settings = new HashMap<String, OnlineConfigSettings>();

    static {
        // Constructor order is class, backup path, local path, remote address, validation key;
        // every entry here uses AppConfig and validates on menu.
        settings.put(
                "prd",
                new OnlineConfigSettings(
                        AppConfig.class,
                        "bundle:///Config/AppConfig.json",
                        "/App/AppConfig",
                        "https://api.newsapp.example/inc/AppConfig.360.android.v210.json",
                        "menu"
                )
        );

        settings.put(
                "dev",
                new OnlineConfigSettings(
                        AppConfig.class,
                        "bundle:///Config/AppConfig-dev.json",
                        "/App/AppConfig-dev",
                        "http://203.0.113.10/mobile/express/app/config.dev.android.json",
                        "menu"
                )
        );

        settings.put(
                "uat",
                new OnlineConfigSettings(
                        AppConfig.class,
                        "bundle:///Config/AppConfig-uat.json",
                        "/App/AppConfig-uat",
                        "http://203.0.113.10/mobile/express/app/config.uat.android.json",
                        "menu"
                )
        );
    }


    /**
     * Returns null for an unknown name, which OnlineConfig.get passes on as null.
     */
    public static OnlineConfigSettings getSettings(String type) {
        OnlineConfigSettings ret = null;
        if (settings != null) {
            ret = settings.get(type);
        }
        return ret;
    }


    Class<? extends OnlineConfig> configClass;
    String backupPath;
    String localPath;
    String remoteUrl;
    String validationKey;

    public OnlineConfigSettings(Class<? extends OnlineConfig> configClass,
                                String backupPath, String localPath, String remoteUrl,
                                String validationKey) {
        this.configClass = configClass;
        this.backupPath = backupPath;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.validationKey = validationKey;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getValidationKey() {
        return validationKey;
    }

    public void setValidationKey(String validationKey) {
        this.validationKey = validationKey;
    }

    /**
     * A null class gives a plain OnlineConfig; if reflection fails, for instance with no
     * accessible no-argument constructor, the stack trace is printed and null is returned.
     */
    public OnlineConfig newInstance() {
        OnlineConfig config = null;

        if (configClass == null) {
            config = new OnlineConfig();
        } else {
            try {
                config = configClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return config;
    }
}
