package com.lanrovo.camerabase.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public final class CameraAccessUtil {
    private CameraAccessUtil() {
    }

    /** True while the activity is alive and holds the camera permission. */
    public static boolean canOpenCamera(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
