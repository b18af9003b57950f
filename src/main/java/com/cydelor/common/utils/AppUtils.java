package com.cydelor.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-wide context, version name, installed-app and runtime-permission checks.
 */
public class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getVersionName(Context context) {
        return AppInfoUtils.getVersionName(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppInfoUtils.isAppInstalled(context, packageName);
    }

    /**
     * True when the permission is granted; otherwise asks for it with requestCode (when the
     * context is an Activity) and returns false.
     */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        if (context == null) {
            return false;
        }
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        return checkPermission(activity, permission, requestCode);
    }
}
