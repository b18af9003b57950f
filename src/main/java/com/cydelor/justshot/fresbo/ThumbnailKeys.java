/*
 * Recognises and removes a size suffix at the end of a thumbnail key, made of "_s", one of 10, 20,
 * 25, 50, 75 or 100, a dot and jpg, png or webp; "beach_s50.png" becomes "beach". ThumbnailLoader
 * uses the stripped key as a fallback.
 */
package com.cydelor.justshot.fresbo;

import android.text.TextUtils;

class ThumbnailKeys {
    private static final int[] SIZES = {10, 20, 25, 50, 75, 100};
    private static final String[] EXTENSIONS = {"jpg", "png", "webp"};

    public static String stripSizeSuffix(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        for (int i = 0; i < SIZES.length; i++) {
            for (int j = 0; j < EXTENSIONS.length; j++) {
                String suffix = "_s" + SIZES[i] + "." + EXTENSIONS[j];
                if (str.endsWith(suffix)) {
                    // The extension goes with the suffix, so the result has none.
                    return str.substring(0, str.length() - suffix.length());
                }
            }
        }

        return str;
    }

    /**
     * Unlike stripSizeSuffix it does not check for null or empty input, so str must not be null.
     */
    public static boolean hasSizeSuffix(String str) {
        for (int i = 0; i < SIZES.length; i++) {
            for (int j = 0; j < EXTENSIONS.length; j++) {
                String suffix = "_s" + SIZES[i] + "." + EXTENSIONS[j];
                if (str.endsWith(suffix)) {
                    return true;
                }
            }
        }

        return false;
    }
}
