// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

/** Every load ends in no fill, reported on the main thread. */
public final class PAGNoFill {
    public static final int CODE = -1;
    public static final String MESSAGE = "no fill";
    private PAGNoFill() {}
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
