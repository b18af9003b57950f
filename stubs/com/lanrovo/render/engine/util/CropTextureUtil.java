// A stand-in for the native/GL render engine's collage crop helper: no GL, so a texture is handed back uncut.
package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.Texture;

public class CropTextureUtil {
    public CropTextureUtil(Context context) {
    }

    public Texture cropByCollage(Texture texture, Collage collage) { return texture; }
    public void onPause() { }
    public void onDestroy() { }
}
