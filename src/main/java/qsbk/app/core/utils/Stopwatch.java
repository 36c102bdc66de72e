/*
 * Measures milliseconds since creation or the last renew using elapsedRealtime, which keeps
 * counting through sleep and ignores wall-clock changes.
 */
package qsbk.app.core.utils;

import android.os.SystemClock;

/**
 * Stopwatch, started on creation.
 */
public class Stopwatch {

    private long mStart = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }

    public void renew() {
        mStart = SystemClock.elapsedRealtime();
    }
}
