package com.lanrovo.render.engine.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StickerUtil {
    private StickerUtil() {
    }

    /**
     * The text (UTF-8) of a file: an absolute path is read from disk, any other from the assets.
     * Null when it cannot be read.
     */
    public static String loadStringFromFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = path.startsWith(File.separator)
                ? new FileInputStream(path) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
