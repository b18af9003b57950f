/*
 * Reports whether the layout type is exactly "fourGrids"; a null or empty type gives false.
 */
package com.cydelor.justshot.sticker;

import android.text.TextUtils;

public class StickerTypeChecker {

    private String layoutType;

    public StickerTypeChecker() {
    }

    public boolean isFourGrids() {
        return !TextUtils.isEmpty(layoutType) && "fourGrids".equals(layoutType);
    }
}
