// Stand-in for the Google Analytics tracker: stamps hits with its tracking id, keeps and logs them. No network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent, with "&tid" added, oldest first. */
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        copy.put("&tid", trackingId);
        sent.add(copy);
        Log.d("Analytics", "hit " + copy);
    }
}
