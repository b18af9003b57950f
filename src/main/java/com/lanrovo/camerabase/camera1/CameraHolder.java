package com.lanrovo.camerabase.camera1;

import android.util.Log;

/** Keeps the one camera the app has open; opening another releases it first. */
public final class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static final CameraHolder INSTANCE = new CameraHolder();

    private CameraWrapper.CameraProxy camera;
    private int cameraId = -1;

    private CameraHolder() {
    }

    public static CameraHolder getInstance() {
        return INSTANCE;
    }

    /** Opens the camera, or null when it cannot be opened. */
    public synchronized CameraWrapper.CameraProxy open(int id) {
        if (camera != null) {
            if (cameraId == id) {
                return camera;
            }
            release();
        }
        try {
            camera = CameraWrapper.open(id);
            cameraId = id;
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id + " failed", e);
            camera = null;
            cameraId = -1;
        }
        return camera;
    }

    /** The Camera.CameraInfo facing of the open camera, or -1 when none is open. */
    public synchronized int getOpenFacing() {
        if (camera == null || cameraId < 0) {
            return -1;
        }
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // not previewing
            }
            camera.release();
            camera = null;
            cameraId = -1;
        }
    }
}
