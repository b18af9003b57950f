/*
 * Unpacks a zip file into a folder, entry by entry, through one 8 KB buffer. Each entry's path is
 * checked against the folder's canonical path before anything is written. The context parameter is
 * not read.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * Extracts the zip into targetDir; entries whose name starts with skipPrefix (when given) are
     * left out. False when an entry would land outside targetDir.
     */
    public static boolean unzip(Context context, String zipPath, String targetDir, String skipPrefix) throws IOException {
        File target = new File(targetDir);
        // The trailing separator makes "/a/b/" the prefix, so an entry resolving into a sibling
        // folder such as "/a/bc" is not accepted.
        String root = target.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Skipped names are matched as written in the zip, so "__MACOSX/x.png" is left
                // out.
                if (skipPrefix != null && entry.getName().startsWith(skipPrefix)) {
                    continue;
                }
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    // Extraction stops here. Entries written before this one stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made first, since a zip may list a file before its folder
                // entry or leave the folder entry out.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read on a ZipInputStream returns data only of the current entry, ending at
                    // its last byte.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        return true;
    }
}
