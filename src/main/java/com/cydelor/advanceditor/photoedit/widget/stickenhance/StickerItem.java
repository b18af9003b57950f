package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;
import android.graphics.Bitmap;

/** A sticker placed by the stamp panel. */
public class StickerItem extends Sticker {
    public StickerItem(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
