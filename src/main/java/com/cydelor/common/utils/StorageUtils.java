/*
 * Reports whether external storage is mounted, its root path with a trailing separator, and its
 * free space in bytes.
 */
package com.cydelor.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static long getAvailableSpace() {
        if (isExternalStorageMounted()) {
            StatFs statFs = new StatFs(getExternalStoragePath());
            // Four blocks are held back: 1000 free blocks of 4096 bytes report 996 × 4096 =
            // 4079616 bytes. Fewer than four free blocks give a negative value.
            long blocks = statFs.getAvailableBlocks() - 4L;
            return blocks * statFs.getBlockSize();
        } else {
            return 0;
        }
    }

    public static String getExternalStoragePath() {
        String sdCard;
        if (!isExternalStorageMounted()) {
            return null;
        }

        File sdCardDIR = Environment.getExternalStorageDirectory();
        sdCard = sdCardDIR.getAbsolutePath() + File.separator;
        return sdCard;
    }

    public static boolean isExternalStorageMounted() {
        String stage = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (stage.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
