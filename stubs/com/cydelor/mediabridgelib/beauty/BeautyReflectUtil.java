// A stand-in for the native beauty library: pictures are left as they are and no face is found.
package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class BeautyReflectUtil {
    private BeautyReflectUtil() {
    }

    public static void beautifyUseBeauty4(boolean use) { }
    public static void beautifyNv21(byte[] data, int width, int height, int level, Rect faceRect) { }
    public static void beautifyBitmap(Bitmap bitmap, int level) { }
    public static Rect beautifyGetFaceRect() { return null; }
    public static void beautifyUnInit() { }
    public static void beautifySetIsEditor(boolean editor) { }
}
