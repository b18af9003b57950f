package com.cydelor.common.utils;

/**
 * Deletes a file or a whole folder, as FileUtils does it.
 */
public class FileUtil {

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }
}
