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

    /** Writes the w x h pixels read back (blank here) as a JPEG file. */
    public static void glReadPixelsToFile(java.nio.ByteBuffer buffer, int width, int height, String path) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        glReadPixelsToBitmap(bitmap);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (java.io.IOException e) {
            Log.e("ShaderUtil", "cannot write " + path, e);
        } finally {
            bitmap.recycle();
        }
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ShaderUtil", op + ": glError " + error);
        }
    }
}
