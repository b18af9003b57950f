package com.cydelor.common.utils.bitmap;

import android.content.Context;

import com.cydelor.common.utils.DisplayUtils;

/**
 * Builds the URL of a scaled copy of a picture on the image server: the original URL with a
 * "thumbnail" query of the size and format, e.g. ".../a.jpg" with C_100_100 and WEBP gives
 * ".../a.jpg?thumbnail=100x100&format=webp". Empty and non-http URLs stay as they are.
 */
public class BitmapServerUtil {

    public enum Scale {
        C_100_100(100, 100),
        C_300_300(300, 300),
        C_640_640(640, 640);

        public final int width;
        public final int height;

        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Type {
        WEBP("webp"),
        JPG("jpg"),
        PNG("png");

        public final String format;

        Type(String format) {
            this.format = format;
        }
    }

    public static String buildUrl(String url, Scale scale, Type type) {
        if (url == null || url.isEmpty() || !url.toLowerCase().startsWith("http") || scale == null) {
            return url;
        }
        String format = type == null ? Type.WEBP.format : type.format;
        String sep = url.contains("?") ? "&" : "?";
        return url + sep + "thumbnail=" + scale.width + "x" + scale.height + "&format=" + format;
    }

    /** Small screens (up to 720 px wide) get the 640 px copy; larger ones the original. */
    public static String buildUrl(String url, Context context) {
        if (context != null && DisplayUtils.getScreenWidth(context) <= 720) {
            return buildUrl(url, Scale.C_640_640, Type.WEBP);
        }
        return url;
    }

    public static String getScaledUrl(String url, Scale scale, Type type) {
        return buildUrl(url, scale, type);
    }

    public static String getImageUrl(String url, Scale scale, Type type) {
        return buildUrl(url, scale, type);
    }

    public static String buildScaledUrl(String url, Scale scale, Type type) {
        return buildUrl(url, scale, type);
    }

    public static String convertUrl(String url, Context context) {
        return buildUrl(url, context);
    }

    public static String formatUrl(String url, Context context) {
        return buildUrl(url, context);
    }

    public static String getMappingUrl(String url, Context context) {
        return buildUrl(url, context);
    }
}
