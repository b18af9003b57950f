/*
 * Holds an OES texture name and the SurfaceTexture attached to it. attach needs both a texture
 * from createTexture and a surface texture. The attached flag records whether attaching took
 * effect, so detach and updateTexImage only act on an attached surface, and updateTexImage does
 * nothing until attach has succeeded.
 */
package com.lanrovo.renderlite.view;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** Keeps the OES texture that a camera SurfaceTexture is attached to on the GL thread. */
public class TextureHelper {
    private SurfaceTexture surfaceTexture;
    /**
     * -1 marks no texture; only a name above 0 counts as created.
     */
    private int textureId = -1;
    private boolean attached;

    public void setSurfaceTexture(SurfaceTexture st) {
        // Switching to a different surface detaches the old one, and the new one starts
        // unattached. Passing the same surface again keeps the current attachment.
        if (surfaceTexture != st) {
            detach();
        }
        surfaceTexture = st;
    }

    public void createTexture() {
        // Repeated calls keep the existing name, so a texture is generated only once until
        // deleteTexture resets the id to -1.
        if (textureId > 0) {
            return;
        }
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    public int getTextureId() {
        return textureId;
    }

    /** Attaches the surface texture to the texture; nothing happens without both. */
    public void attach() {
        if (surfaceTexture == null || textureId <= 0 || attached) {
            return;
        }
        try {
            surfaceTexture.attachToGLContext(textureId);
            attached = true;
        } catch (RuntimeException e) {
            // A failed attach leaves the flag false, so a later attach call can try again.
            attached = false;
        }
    }

    public void detach() {
        if (surfaceTexture != null && attached) {
            try {
                surfaceTexture.detachFromGLContext();
            } catch (RuntimeException ignored) {
                // already detached by its owner
            }
        }
        attached = false;
    }

    public void deleteTexture() {
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // The id is reset even when nothing was deleted, so the next createTexture always starts
        // from a fresh name.
        textureId = -1;
    }

    public void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // A released surface cannot stay attached, so the flag is cleared together with the
        // reference.
        attached = false;
    }

    public void updateTexImage() {
        if (surfaceTexture != null && attached) {
            surfaceTexture.updateTexImage();
        }
    }

    /** Time stamp of the last frame, in nanoseconds; 0 without a surface texture. */
    public long getTimestamp() {
        return surfaceTexture != null ? surfaceTexture.getTimestamp() : 0;
    }
}
