/*
 * Wraps the AndroidX compat calls that check runtime permissions against an Activity and request
 * them when they are missing. Each ensure method returns whether the permission was already
 * granted; if it was not, it starts a request with its own code (1 camera, 4 audio, 10 read
 * storage, 11 write storage). The user's answer arrives later in the Activity's permission
 * callback, not in the return value.
 */
package com.cydelor.resource;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static void requestPermissions(Activity activity, String[] perms, int requestCode) {
        // A null array returns without any request being made.
        if (perms == null)
            return;
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static boolean lacksPermission(Activity activity, String permission) {
        return !hasPermission(activity, permission);
    }

    public static boolean ensureReadStoragePermission(Activity act) {
        boolean result = hasPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!result) {
            // The result of shouldShowRequestPermissionRationale is discarded, so the request
            // below is issued whether or not a rationale would be advised.
            ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        }
        return result;
    }

    public static boolean ensureRecordAudioPermission(Activity act) {
        boolean result = hasPermission(act, Manifest.permission.RECORD_AUDIO);
        if (!result) {
            // Request code 4 here matches the audio code that getPermissionName maps back to
            // RECORD_AUDIO.
            ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECORD_AUDIO);
            requestPermissions(act, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
        }
        return result;
    }

    public static boolean ensureWriteStoragePermission(Activity act) {
        boolean result = hasPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!result) {
            ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        return result;
    }

    /**
     * Granted means PERMISSION_GRANTED exactly, and any other status counts as missing.
     */
    public static boolean hasPermission(Activity act, String permission) {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }

    public static boolean hasCameraAndStoragePermissions(Activity act) {
        // All three permissions must be granted. Evaluation stops at the first missing one, and
        // nothing is requested.
        return hasPermission(act, Manifest.permission.CAMERA) &&
                hasPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean ensureCameraPermission(Activity activity) {
        boolean result = hasPermission(activity, Manifest.permission.CAMERA);
        if (!result) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    /**
     * Maps a request code back to its permission, with codes 5 to 8 mirroring 1 to 4. Any other
     * code, including 10 and 11 used by the storage ensure methods, yields an empty string.
     */
    public static String getPermissionName(int requestCode) {
        switch (requestCode) {
            case 1:
            case 5:
                return Manifest.permission.CAMERA;
            case 2:
            case 6:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 3:
            case 7:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 4:
            case 8:
                return Manifest.permission.RECORD_AUDIO;
            default:
                return "";
        }
    }
}
