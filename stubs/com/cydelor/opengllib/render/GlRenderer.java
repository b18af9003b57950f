// Stand-in for the GL library's texture renderer: keeps its matrix and input, draws nothing.
package com.cydelor.opengllib.render;

import com.cydelor.opengllib.texture.GlTexture;

public class GlRenderer {
    protected float[] matrix;
    protected GlTexture input;

    public void init() {
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setInputTexture(GlTexture texture) {
        this.input = texture;
    }

    public void draw() {
    }

    public void release() {
        input = null;
    }
}
