// Stand-in for Google Analytics' Tracker (not served here): keeps and logs the hits sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i("Tracker", "hit " + hit);
    }
}
