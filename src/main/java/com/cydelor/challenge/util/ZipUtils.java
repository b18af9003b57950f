/*
 * Extracts a zip archive into a directory, creating it and any parent folders as needed. Entries
 * are read in archive order: file entries stream through a 1 KiB buffer, and directory entries
 * only create folders. It returns true after the last entry; on any IOException it deletes the
 * target directory through FileUtils.deleteDirectory and returns false.
 */
package com.cydelor.challenge.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static boolean unzip(String zipFile, String targetDir) {
        ZipInputStream zis = null;
        OutputStream os = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            File file = new File(targetDir);

            if (!file.exists()) {
                file.mkdirs();
            }
            // The trailing separator makes the prefix check match only paths inside the directory,
            // so a sibling such as target2 does not pass for target.
            String targetPath = file.getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    break;
                }

                final String fileName = entry.getName();
                // Reject entries that would resolve outside the target directory
                if (!new File(targetDir + File.separator + fileName).getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside target directory: " + fileName);
                }
                if (!entry.isDirectory()) {
                    file = new File(targetDir + File.separator + fileName);
                    // Missing parent folders are created first, so a file entry may precede its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    os = new FileOutputStream(file);
                } else {
                    // Directory entry names end in a separator; dropping the last character gives
                    // the folder path, so "a/b/" becomes "a/b".
                    String tmp = fileName.substring(0, fileName.length() - 1);
                    File tmpFile = new File(targetDir + File.separator + tmp);
                    tmpFile.mkdirs();
                    continue;
                }

                byte[] buffer = new byte[1024];
                int len;
                while ((len = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                // Each file stream is closed after its entry. The finally block closes os again
                // and the zip stream, also after an error.
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.deleteDirectory(targetDir);
            return false;
        } finally {
            CloseUtils.closeQuietly(os);
            CloseUtils.closeQuietly(zis);
        }
        return true;
    }
}
