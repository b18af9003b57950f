package com.cydelor.justshot.camera;

/** Settings of the camera session: the recording speed. */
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
}
