package com.lanrovo.camerabase;

import android.content.Context;

import com.lanrovo.camerabase.base.AbsCameraController;

/** The camera controller factory under the name the sticker camera views use (see CameraFactory). */
public final class CameraControllerFactory {
    private CameraControllerFactory() {
    }

    public static AbsCameraController create(Context context) {
        return CameraFactory.create(context);
    }
}
