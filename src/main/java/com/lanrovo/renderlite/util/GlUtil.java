/*
 * Provides GL helpers: a check for GLES 3 support read from the device configuration, plus
 * creation and deletion of 2D textures. The texture calls issue GLES20 commands, so they need a
 * current GL context on the calling thread.
 */
package com.lanrovo.renderlite.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public final class GlUtil {
    public static final int NO_TEXTURE = -1;

    private GlUtil() {
    }

    public static boolean isGles3Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 means 3.0. A
        // device reporting 0x20000 (2.0) gives false, as does a missing ActivityManager or
        // configuration.
        return info != null && info.reqGlEsVersion >= 0x30000;
    }

    /** Uploads the bitmap into a new 2D texture (linear, clamped) and returns its name. */
    public static int loadTexture(Bitmap bitmap) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads only level 0, in the bitmap's own size and format. This matches the GL_LINEAR
        // minification filter, which needs no mipmaps.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return tex[0];
    }

    public static void deleteTexture(int texture) {
        // Both NO_TEXTURE (-1) and 0 are treated as no texture, so either value makes the call do
        // nothing.
        if (texture != NO_TEXTURE && texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
