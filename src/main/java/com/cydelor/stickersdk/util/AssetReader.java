package com.cydelor.stickersdk.util;

import android.content.Context;

import com.cydelor.util.FileUtils;

import java.io.File;

public final class AssetReader {
    private AssetReader() {
    }

    /** Bundled sticker paths are relative to the assets; downloaded ones are absolute. */
    public static boolean isAsset(String path) {
        return path == null || !path.startsWith(File.separator);
    }

    /** The UTF-8 text of an asset or a file, or null when it cannot be read. */
    public static String readString(Context context, String path) {
        return FileUtils.readFileText(context, path, isAsset(path));
    }

    public static String readText(Context context, String path) {
        return readString(context, path);
    }

    /** The folder of a sticker bundle: no path means the empty bundle; a trailing separator is dropped. */
    public static String resolveStickerPath(String path) {
        if (path == null || path.isEmpty()) {
            return "sticker/-1000.bundle";
        }
        return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
    }
}
