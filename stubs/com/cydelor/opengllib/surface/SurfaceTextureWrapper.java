// Stands in for the maker's GL helper that binds a SurfaceTexture to an OES texture: no GL here, so no texture is made (id 0).
package com.cydelor.opengllib.surface;

import android.graphics.SurfaceTexture;

public class SurfaceTextureWrapper {
    private SurfaceTexture surfaceTexture;
    private int textureId;

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void init() {
    }

    public void unInit() {
        textureId = 0;
    }

    public void reset() {
        surfaceTexture = null;
        textureId = 0;
    }

    public void updateTexImage() {
        if (surfaceTexture != null && textureId > 0) {
            surfaceTexture.updateTexImage();
        }
    }

    public void release() {
        reset();
    }
}
