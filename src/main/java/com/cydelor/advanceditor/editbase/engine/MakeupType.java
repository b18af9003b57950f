package com.cydelor.advanceditor.editbase.engine;

/** A kind of makeup, with its shop category and its folder under the bundled makeup. */
public enum MakeupType {
    STYLE(20, "style"),
    LIPS(21, "lips"),
    EYEBROW(22, "eyebrow"),
    EYESHADOW(23, "eyeshadow"),
    BLUSH(24, "blush"),
    TRIMMING(25, "trimming");

    public final int mCategory;
    public final String mName;

    MakeupType(int category, String name) {
        mCategory = category;
        mName = name;
    }
}
