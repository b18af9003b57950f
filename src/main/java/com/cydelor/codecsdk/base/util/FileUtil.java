package com.cydelor.codecsdk.base.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the codec SDK. */
public final class FileUtil {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private FileUtil() {
    }

    /**
     * A decoder reads plain files: a content:// uri or an asset path is copied once into the
     * cache folder and that copy's path is returned; any other path is returned as it is.
     */
    public static String copyFileIfNeeded(Context context, String path) {
        if (path == null) {
            return null;
        }
        boolean asset = path.startsWith(ASSET_PREFIX);
        if (!asset && !path.startsWith("content://")) {
            return path;
        }
        String name = Uri.parse(path).getLastPathSegment();
        File target = new File(context.getCacheDir(),
                "video_" + Integer.toHexString(path.hashCode()) + "_" + (name == null ? "" : name.replace('/', '_')));
        if (target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        try (InputStream in = asset
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : context.getContentResolver().openInputStream(Uri.parse(path));
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return path;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return path;
        }
        return target.getAbsolutePath();
    }
}
