// Stand-in for the Google Analytics hit builders: builds event hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    /** Event hit builder; only the parameters that were set go into the hit. */
    public static class a_2 {
        private final Map<String, String> params = new HashMap<>();

        public a_2 a(String category) {
            params.put("&ec", category);
            return this;
        }

        public a_2 b(String action) {
            params.put("&ea", action);
            return this;
        }

        public a_2 a(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>(params);
            hit.put("&t", "event");
            return hit;
        }
    }
}
