// A stand-in for the native/GL render engine's texture saver: reads a texture back into a picture file.
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.gles.Texture;

public abstract class TextureImageSaver {
    protected Texture texture;

    public void bindTexture(Texture texture) { this.texture = texture; }

    /** 1 when the file was written. */
    public abstract int readPixelsToFile(String path);

    public void recycle() { texture = null; }
}
