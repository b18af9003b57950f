/*
 * Reports whether a named collage folder in app-private storage exists and holds entries; a
 * missing folder yields false.
 */
package com.cydelor.collage;

import android.content.Context;

import java.io.File;

public class CollageListUtil extends CollageHelper {

    public static boolean hasCollageFiles(Context context, String collageFolder) {
        String path = context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + collageFolder;
        String[] fileList = new File(path).list();
        return fileList != null && fileList.length > 0;
    }

}
