package com.cydelor.util;

import com.cydelor.shop.server.response.Sticker;

/**
 * Sticker look-ups by path and built-in ids, as StickerUtils does them.
 */
public class StickerAssets {

    public static Sticker getStickerByPath(String path) {
        return StickerUtils.getStickerByPath(path);
    }

    public static Sticker loadSticker(String path) {
        return StickerUtils.getStickerByPath(path);
    }

    /** The sticker ships inside the app (assets/sticker/<id>.bundle). */
    public static boolean isBuiltIn(int resId) {
        return StickerUtils.isLocalSticker(resId);
    }
}
