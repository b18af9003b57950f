package com.cydelor.advanceditor.photoedit.widget.stickenhance;

/** What a sticker's frame button does. */
public final class ButtonConfig {
    public enum Type { COPY, DELETE, ADJUST, EDIT }

    private ButtonConfig() {
    }
}
