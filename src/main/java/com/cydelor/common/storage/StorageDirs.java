package com.cydelor.common.storage;

import android.os.Environment;

import java.io.File;

/**
 * The camera folder on shared storage (DCIM/Camera), where exported media is added to the gallery.
 */
public class StorageDirs {

    public static String cameraDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
}
