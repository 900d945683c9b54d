// Stand-in for Firebase Performance: hands out traces that time locally and log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();
    private final Map<String, Trace> traces = new HashMap<>();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    /** Traces are kept by name, so a start and a stop reached through separate calls time one span. */
    public synchronized Trace newTrace(String name) {
        Trace trace = traces.get(name);
        if (trace == null) traces.put(name, trace = new Trace(name));
        return trace;
    }
}
