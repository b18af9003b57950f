package com.cydelor.advanceditor.photoedit.sticker.layer;

/** What a sticker layer's frame button does. */
public final class LayerButtonType {
    public enum Action { COPY, DELETE, ADJUST, EDIT }

    private LayerButtonType() {
    }
}
