// A stand-in for the native/GL render engine's bitmap callback.
package com.lanrovo.render.engine.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
