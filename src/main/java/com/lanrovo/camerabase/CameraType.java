package com.lanrovo.camerabase;

/** Which camera API a controller drives. */
public enum CameraType {
    cam1, cam2, camX
}
