package com.cydelor.advanceditor.photoedit.particle;

/** Receives a picture the particle editor produced. */
public interface BitmapCallback<T> {
    void onBitmap(T bitmap);
}
