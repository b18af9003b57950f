package com.cydelor.challenge.voice.gvoice;

import com.cydelor.common.utils.LogUtils;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

/**
 * Logging for the voice engine, and the engine's message pump.
 */
public class GvoiceUtils {
    private static final String TAG = "GVoice";

    public static void logI(String msg) {
        LogUtils.logDebug(TAG, msg);
    }

    /**
     * Lets the engine deliver its pending callbacks (the engine refuses before it is set up).
     */
    public static void poll() {
        GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();
        if (engine != null) {
            engine.Poll();
        }
    }
}
