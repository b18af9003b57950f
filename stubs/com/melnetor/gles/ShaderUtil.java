// A stand-in for the GL shader helpers: reads of GL pixels leave the bitmap as it is.
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

public final class ShaderUtil {
    private ShaderUtil() {
    }

    public static void glReadPixelsToBitmap(Bitmap bitmap) {
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ShaderUtil", op + ": glError " + error);
        }
    }
}
