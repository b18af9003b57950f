/*
 * Static OpenGL ES 2.0 helpers for turning a pending GL error into an exception and for deleting
 * one texture.
 */
package com.cydelor.opengllib.util;

import android.opengl.GLES20;
import android.util.Log;

public final class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /** Throws when the last GL call left an error, naming the operation. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // E.g. op "draw" with GL_INVALID_ENUM gives "draw: glError 0x500".
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    public static void deleteTexture(int texture) {
        // Names 0 and below are skipped, since GL never hands out 0 as a texture.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
