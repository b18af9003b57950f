/*
 * Reports free storage in whole megabytes and unpacks a zip archive into a folder. The unzip
 * outcome goes to a FileUtils.UnzipListener once the work is done.
 */
package com.cydelor.stickersdk.util;

import android.os.Environment;

import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Free space (in MB) and zip unpacking for sticker downloads. */
public class StorageUtil {

    /** Free MB on external storage when mounted, else on the data partition. */
    public static long getAvailableSpace() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        // Integer division floors: 1,572,864,000 usable bytes give 1500, and anything under
        // 1,048,576 bytes gives 0.
        return dir.getUsableSpace() / (1024 * 1024);
    }

    public static long getAvailableStorage() {
        return getAvailableSpace();
    }

    /** Unpacks zipPath into outDir and tells the listener on the calling thread. */
    public static void unzip(String zipPath, String outDir, FileUtils.UnzipListener listener) {
        try {
            File root = new File(outDir);
            root.mkdirs();
            // The trailing separator stops a sibling such as /data/out2 from passing the prefix
            // check for /data/out.
            String rootPath = root.getCanonicalPath() + File.separator;
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                int entries = 0;
                while ((entry = in.getNextEntry()) != null) {
                    entries++;
                    File target = new File(root, entry.getName());
                    // An entry whose resolved path, after .. and links, lands outside outDir stops
                    // the whole unpack with a failure.
                    if (!target.getCanonicalPath().startsWith(rootPath)) {
                        throw new IOException("entry outside the output folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are created for each file, since an archive may list a file
                    // without its folder entry.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        int n;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                if (entries == 0) { // not a zip
                    throw new IOException("no zip entries in " + zipPath);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                // String.valueOf turns a missing message into the text "null".
                listener.onFailure(outDir, String.valueOf(e.getMessage()));
            }
            return;
        }
        // Success is reported only after every entry is written and the stream is closed.
        if (listener != null) {
            listener.onSuccess(outDir);
        }
    }
}
