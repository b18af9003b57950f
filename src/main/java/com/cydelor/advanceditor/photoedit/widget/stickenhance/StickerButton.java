package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.widget.layer.LayerButton;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerFrame;

/** A frame button of a sticker; its type is the frame's button type of the same name. */
public class StickerButton extends LayerButton {
    public StickerButton(int position, ButtonConfig.Type type, Bitmap icon) {
        super(position, LayerFrame.ButtonType.valueOf(type.name()), icon);
    }
}
