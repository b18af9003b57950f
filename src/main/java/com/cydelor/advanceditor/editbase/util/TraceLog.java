package com.cydelor.advanceditor.editbase.util;

import android.os.Trace;

/** Marks a named section of work in the system trace; begin and end must pair up on one thread. */
public final class TraceLog {
    private TraceLog() {
    }

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end(String name) {
        Trace.endSection();
    }
}
