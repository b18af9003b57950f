package com.lanrovo.camerabase;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.lifecycle.LifecycleOwner;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.camerax.CameraXController;

/** Makes the camera controller for a screen; the camera follows the screen's life cycle. */
public final class CameraFactory {
    private CameraFactory() {
    }

    /** The context must be (or wrap) a LifecycleOwner activity. */
    public static AbsCameraController create(Context context) {
        Context c = context;
        while (!(c instanceof LifecycleOwner) && c instanceof ContextWrapper) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (!(c instanceof LifecycleOwner)) {
            throw new IllegalArgumentException("the camera needs a LifecycleOwner screen, got " + context);
        }
        return new CameraXController(c, (LifecycleOwner) c);
    }
}
