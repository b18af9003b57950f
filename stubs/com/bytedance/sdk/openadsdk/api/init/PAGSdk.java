// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import com.bytedance.sdk.openadsdk.api.PAGNoFill;

public final class PAGSdk {
    private static boolean initSuccess;
    private PAGSdk() {}
    public static boolean isInitSuccess() { return initSuccess; }
    /** Starts at once, on the main thread; there is nothing to fetch. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        PAGNoFill.post(() -> { initSuccess = true; callback.success(); });
    }
    public interface PAGInitCallback {
        void success();
        void fail(int code, String msg);
    }
}
