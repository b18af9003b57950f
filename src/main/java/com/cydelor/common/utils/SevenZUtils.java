/*
 * Unpacks 7z archives into a folder and reports the outcome either through an UnzipListener
 * (unzip, extract) or as a boolean (extract7z). Each of them goes through unpack(), which creates
 * the output folder and walks the archive entry by entry. It refuses any entry whose path resolves
 * outside that folder and streams each file's bytes into place. A failure stops the walk, and
 * files already written stay on disk.
 */
package com.cydelor.common.utils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks 7z archives (Apache Commons Compress).
 */
public class SevenZUtils {

    /**
     * Archive kinds, each carrying its file suffix.
     */
    public enum ZipType {
        SEVEN_Z(".7z"),
        ZIP(".zip");

        private final String type;

        ZipType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Unpacks archivePath into outputDir and tells the listener on the calling thread. */
    public static void unzip(String archivePath, String outputDir, FileUtils.UnzipListener listener) {
        try {
            unpack(archivePath, outputDir);
            if (listener != null) {
                listener.onSuccess(outputDir);
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                // A null exception message arrives as the text "null"; the listener receives
                // outputDir on success and on failure.
                listener.onFailure(outputDir, String.valueOf(e.getMessage()));
            }
        }
    }

    public static void extract(String archivePath, String outputDir, FileUtils.UnzipListener listener) {
        unzip(archivePath, outputDir, listener);
    }

    /**
     * Unpacks every entry of archivePath under outputDir; false when that fails. With
     * deleteArchive the archive is removed after a good unpack.
     */
    public static boolean extract7z(String archivePath, String outputDir, boolean deleteArchive) {
        try {
            unpack(archivePath, outputDir);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // The archive is deleted only after a good unpack, and true is returned whatever delete()
        // reports.
        if (deleteArchive) {
            new File(archivePath).delete();
        }
        return true;
    }

    /** An entry that would land outside outputDir is refused. */
    private static void unpack(String archivePath, String outputDir) throws IOException {
        File outRoot = new File(outputDir);
        outRoot.mkdirs();
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String rootPath = outRoot.getCanonicalPath() + File.separator;
        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outRoot, entry.getName());
                // Canonical paths resolve ".." and links, e.g. entry "../x" under /data/out
                // becomes /data/x, fails the test and aborts the unpack.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // read() returns bytes of the current entry only and stops at its end, so each
                    // file gets just its own content.
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
