package com.lanrovo.camerabase.camera1;

public final class Camera1Util {
    private Camera1Util() {
    }

    /**
     * The device rotation (0/90/180/270) for an orientation sensor reading, keeping the current one
     * until the reading is clearly past the half-way mark.
     */
    /** The facing (Camera.CameraInfo) of the camera open now, or -1 when none is open. */
    public static int getCameraFacing() {
        return CameraHolder.getInstance().getOpenFacing();
    }

    public static int calcDeviceRotation(int orientation, int current) {
        return CameraUtil.roundOrientation(orientation, current);
    }
}
