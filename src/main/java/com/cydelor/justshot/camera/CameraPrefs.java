package com.cydelor.justshot.camera;

import com.cydelor.util.AppPrefs;

/** Camera flags kept across launches. */
public class CameraPrefs {
    private static final String KEY_RECOMMEND_PENDING = "camera_recommend_pending";

    /** A recommended sticker is waiting to be shown when the sticker menu next opens. */
    public static boolean isRecommendPending() {
        return AppPrefs.getBoolean(KEY_RECOMMEND_PENDING);
    }

    public static void setRecommendPending(boolean pending) {
        AppPrefs.putBoolean(KEY_RECOMMEND_PENDING, pending);
    }
}
