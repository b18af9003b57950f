// A stand-in for the native/GL render engine's glReadPixels texture saver: no GL context here, so the pixels read are blank; the file is written.
package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

import com.melnetor.gles.ShaderUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class TextureImageSaverGlReadPixels extends TextureImageSaver {
    private final int width;
    private final int height;

    public TextureImageSaverGlReadPixels(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int readPixelsToFile(String path) {
        if (width <= 0 || height <= 0 || path == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShaderUtil.glReadPixelsToBitmap(bitmap);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return 1;
        } catch (IOException e) {
            return 0;
        } finally {
            bitmap.recycle();
        }
    }
}
