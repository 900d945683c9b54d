// Stand-in for Firebase Analytics: keeps user properties in memory and logs them. No network.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    /** User properties set so far, shared by every instance; a null value removes the property. */
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.d("FirebaseAnalytics", "user property " + name + "=" + value);
    }
}
