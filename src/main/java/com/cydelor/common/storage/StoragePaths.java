package com.cydelor.common.storage;

import android.os.Environment;

import java.io.File;

/**
 * Where finished photos, videos and GIFs are saved: Pictures/SweetSnapLite on shared storage.
 */
public class StoragePaths {

    public static String saveDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SweetSnapLite").getAbsolutePath();
}
