/*
 * Recognises resized image URLs, which end in "_s" plus one of six sizes (10 to 100) and an
 * extension (jpg, png or webp), and removes that ending. Sizes are tried in array order, and each
 * size is tried against every extension.
 */
package com.cydelor.justshot.bitmap;

import android.text.TextUtils;
import android.util.Log;

class ImageUrlUtils {

    /** size suffix and extensions */
    private static final int[] SIZE_SUFFIXES = new int[] {10, 20, 25, 50, 75, 100};

    private static final String[] EXTENSIONS = new String[] {"jpg", "png", "webp"};

    private static final String[] HOSTS =
            new String[] {
                "res.pixelcdn.example",
                "statics.pixelcdn.example",
                "horoscope-res.pixelcdn.example",
            };

    /**
     * get original image uri
     *
     * @param uri uri
     * @return original image uri
     */
    public static String stripSizeSuffix(String uri) {
        // Null or empty input gives null. Input with no matching ending comes back unchanged. For
        // example "a/b_s50.png" becomes "a/b", because the extension is part of the removed
        // ending.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Log.v("marvin", "-----getOriginalBitmapUri-----");
        Log.v("marvin", "before uri:" + uri);
        for (int m = 0; m < SIZE_SUFFIXES.length; m++) {
            for (int n = 0; n < EXTENSIONS.length; n++) {
                String key2search = "_s" + SIZE_SUFFIXES[m] + "." + EXTENSIONS[n];
                if (uri.endsWith(key2search)) {
                    String afterUri = uri.substring(0, uri.length() - key2search.length());
                    Log.v("marvin", "after uri:" + afterUri);
                    return afterUri;
                }
            }
        }
        Log.v("marvin", "after uri:" + uri);
        return uri;
    }

    /**
     * if uri have size suffix should have a source uri
     *
     * @param uri uri
     * @return if have source image
     */
    public static boolean hasSizeSuffix(String uri) {
        // Unlike stripSizeSuffix, this needs a non-null uri. "x_s25.webp" gives true, while
        // "x_s30.jpg" gives false because 30 is not in the size list.
        for (int m = 0; m < SIZE_SUFFIXES.length; m++) {
            for (int n = 0; n < EXTENSIONS.length; n++) {
                String suffix = "_s" + SIZE_SUFFIXES[m] + "." + EXTENSIONS[n];
                if (uri.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
