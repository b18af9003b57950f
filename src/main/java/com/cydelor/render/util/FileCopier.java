package com.cydelor.render.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopier {
    private FileCopier() {
    }

    /** Writes the stream to the file (its folder is made when missing) and closes the stream. */
    public static void copy(InputStream in, String outPath) throws IOException {
        File out = new File(outPath);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                output.write(buf, 0, n);
            }
        }
    }
}
