package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;

import com.lanrovo.camerabase.options.Facing;

public final class CameraUtil {
    private static final int ORIENTATION_HYSTERESIS = 5;

    private CameraUtil() {
    }

    /** The facing value of the camera to open first: the front camera when there is one. */
    public static int getDefaultFacingValue() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getDefaultCameraId() {
        return getDefaultFacingValue();
    }

    /**
     * The rotation for Camera.setDisplayOrientation: the sensor's orientation turned by the
     * display's rotation, mirrored for the front camera.
     */
    public static int getDisplayOrientation(Facing facing, int cameraOrientation, int displayRotation) {
        if (facing == Facing.FRONT) {
            int result = (cameraOrientation + displayRotation) % 360;
            return (360 - result) % 360;
        }
        return (cameraOrientation - displayRotation + 360) % 360;
    }

    /** How far the camera image must be turned to stand upright on the display. */
    public static int getPreviewRotation(Facing facing, int cameraOrientation, int displayRotation) {
        if (facing == Facing.FRONT) {
            return (cameraOrientation + displayRotation) % 360;
        }
        return (cameraOrientation - displayRotation + 360) % 360;
    }

    /**
     * Rounds a sensor reading (0..359) to 0/90/180/270, keeping the current value until the
     * reading is more than 45 + 5 degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory < 0) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
