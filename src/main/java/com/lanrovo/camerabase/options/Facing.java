package com.lanrovo.camerabase.options;

import android.hardware.Camera;

/** Which camera faces the scene; value() is the Camera.CameraInfo facing constant (and camera id). */
public enum Facing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The facing of the given value; an unknown value means BACK. */
    public static Facing fromValue(int value) {
        for (Facing facing : values()) {
            if (facing.value == value) {
                return facing;
            }
        }
        return BACK;
    }
}
