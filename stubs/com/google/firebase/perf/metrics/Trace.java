// Stand-in for a Firebase Performance trace: times start() to stop() with SystemClock and logs it.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startedAt < 0) {
            Log.w("FirebasePerf", "trace " + name + " stopped without start");
            return;
        }
        Log.d("FirebasePerf", "trace " + name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        // Resetting the start time lets a trace in this stub be started and timed again; in the
        // library a trace runs once, and a start after its stop is refused.
        startedAt = -1;
    }
}
