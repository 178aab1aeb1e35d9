package com.ixbevo.express;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    /**
     * The build type: its name keys AppVersionCheckURL and names the OnlineConfigSettings to load.
     */
    public enum BuildType { prd, uat, dev }

    public static final BuildType AppBuildType = BuildType.prd;

    public static final Map<String, String> AppVersionCheckURL = new HashMap<String, String>();

    static {
        AppVersionCheckURL.put("prd", "http://api.newsapp.example/inc/AppVersion.android.json");
    }

    /**
     * The drawables of the tutorial pages, in order.
     */
    public static final int[] tutorialPage = {
            R.drawable.tutorial_page_1, R.drawable.tutorial_page_2, R.drawable.tutorial_page_3
    };
}
