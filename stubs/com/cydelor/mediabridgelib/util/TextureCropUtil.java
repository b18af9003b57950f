// Stands in for the maker's GL texture cropper: no GL here, so the texture is handed back uncropped.
package com.cydelor.mediabridgelib.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.Texture;

public class TextureCropUtil {
    public TextureCropUtil(Context context) {
    }

    public Texture cropByCollage(Texture texture, Collage collage) {
        return texture;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
