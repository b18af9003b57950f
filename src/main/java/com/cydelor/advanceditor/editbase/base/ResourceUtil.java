package com.cydelor.advanceditor.editbase.base;

/** The shop type of the resource files the editors hold (3: for subscribers). */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    /** The type the shop gave the file's package; 0 for a file the shop never listed. */
    public static int getResourceType(int category, String fileName) {
        return ResourceCounter.getShopType(category, fileName);
    }

    /** A downloaded package keeps the shop type it was listed with, under its file name. */
    public static void onResourceDownloaded(int shopType, int category, String key) {
        int cut = key.lastIndexOf('_');
        ResourceCounter.putShopType(category, cut > 0 ? key.substring(0, cut) : key, shopType);
    }
}
