package com.cydelor.justshot.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.provider.AppContext;

/** Settings of the camera session: the recording speed; and the "new" badges already seen. */
public class CameraSettings {
    private static final CameraSettings INSTANCE = new CameraSettings();
    private float speedScale = 1f;

    public static CameraSettings getInstance() {
        return INSTANCE;
    }

    public float getSpeedScale() {
        return speedScale;
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    private static SharedPreferences badges() {
        return AppContext.getContext().getSharedPreferences("camera_new_flags", Context.MODE_PRIVATE);
    }

    /** True until {@link #clearNewFlag} is called for the same prefix and id. */
    public static boolean isNewFlagSet(String prefix, int id) {
        return !badges().getBoolean(prefix + id, false);
    }

    public static void clearNewFlag(String prefix, int id) {
        badges().edit().putBoolean(prefix + id, true).apply();
    }
}
