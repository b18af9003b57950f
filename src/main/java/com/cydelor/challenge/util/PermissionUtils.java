/*
 * Checks and requests the runtime permissions for external storage writes, fine location and audio
 * recording, with hasPermission as the single check the other methods share.
 */
package com.cydelor.challenge.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Returns the state before asking; when false, the system request is started and the answer
     * arrives later through the activity's permission result callback with requestCode.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        boolean hasPermission= hasPermission(activity, permission);

        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

        return hasPermission;
    }

    public static boolean hasMissingPermissions(Activity activity) {
        return !hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || !hasPermission(activity, Manifest.permission.RECORD_AUDIO);

    }

    /**
     * Requests only the permissions still missing, all in one call, and asks for nothing when all
     * three are granted.
     */
    public static void requestMissingPermissions(Activity activity, int requestCode) {
        List<String> needList = new ArrayList<String>();
        String[] permissionArray;
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            needList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            needList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            needList.add(Manifest.permission.RECORD_AUDIO);
        }
        permissionArray = needList.toArray(new String[needList.size()]);

        if(permissionArray.length > 0) {
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        }
    }

    /**
     * Below API 23 (Build.VERSION_CODES.M) permissions are granted at install, so the check always
     * returns true there.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;

    }

}
