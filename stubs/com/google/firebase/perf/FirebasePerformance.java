// Stand-in for Firebase Performance: hands out traces that time locally and log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    /** A new, unstarted trace on every call, as in the real library. */
    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
