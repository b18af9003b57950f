package com.lanrovo.camerabase.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Counts frames per tag and logs the frame rate once a second. */
public final class FrameCounter {
    private static final Map<String, long[]> COUNTS = new HashMap<>();

    private FrameCounter() {
    }

    /** Returns the frame rate of the last full second, or -1 while the first second runs. */
    public static synchronized float onFrame(String tag) {
        long now = System.currentTimeMillis();
        long[] c = COUNTS.get(tag);
        if (c == null) {
            COUNTS.put(tag, new long[]{now, 1});
            return -1;
        }
        c[1]++;
        long elapsed = now - c[0];
        if (elapsed >= 1000) {
            float fps = c[1] * 1000f / elapsed;
            Log.d(tag, "fps=" + fps);
            c[0] = now;
            c[1] = 0;
            return fps;
        }
        return -1;
    }
}
