package com.cydelor.advanceditor.photoedit.sticker.layer;

import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.widget.layer.LayerFrame;

/** A frame button of a sticker layer; the action is the frame's button type of the same name. */
public class LayerButton extends com.cydelor.advanceditor.photoedit.widget.layer.LayerButton {
    public LayerButton(int position, LayerButtonType.Action action, Bitmap icon) {
        super(position, LayerFrame.ButtonType.valueOf(action.name()), icon);
    }
}
