/*
 * Plain holder for a sticker's name and style, read only through getters; StickerStyle declares no
 * members.
 */
package com.cydelor.justshot.sticker;

public class StickerInfo {

    private String name;
    private StickerStyle style;  // style info

    public StickerInfo() {

    }

    public static class StickerStyle {
    }

    public StickerStyle getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }
}
