// A stand-in for the native/GL render engine's pass-through texture renderer: draws nothing.
package com.lanrovo.render.engine.renderer;

import com.cydelor.mediabridgelib.gles.Texture;

public class TextureRenderer {
    private Texture texture;

    public void setTexture(Texture texture) { this.texture = texture; }
    public void draw() { }
    public void recycle() { texture = null; }
}
