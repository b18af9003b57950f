package com.cydelor.stickersdk.camera;

/** How a photo is taken: from the camera's own picture (normal) or from the rendered screen frame. */
public enum CaptureMode {
    CAPTURE_MODE_NORMAL,
    CAPTURE_MODE_SCREEN
}
