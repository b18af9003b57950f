// A stand-in for the native/GL render engine's four-grid compositor program: draws nothing.
package com.lanrovo.render.engine.program;

import com.cydelor.mediabridgelib.gles.Texture;

public class GridCompositor {
    private Texture texture;
    private int index;

    public void setTexture(Texture texture) { this.texture = texture; }
    public void setIndex(int index) { this.index = index; }
    public void recycle() { texture = null; }
}
