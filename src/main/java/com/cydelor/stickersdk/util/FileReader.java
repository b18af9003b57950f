package com.cydelor.stickersdk.util;

import android.content.Context;

import com.cydelor.util.FileUtils;

/** Reads a resource's text: a relative path from the app's assets (when asked), an absolute one from storage. */
public final class FileReader {
    private FileReader() {
    }

    public static String readString(Context context, String path, boolean assetWhenRelative) {
        return FileUtils.readFileText(context, path, assetWhenRelative && AssetReader.isAsset(path));
    }
}
