/*
 * Tells which app build is running by comparing the package name with fixed names. The Context
 * overloads read the name on each call. The no-argument overloads read a copy cached by
 * init(Application), and until init runs that copy matches none of the names.
 */
package com.cydelor.challenge.util;

import android.app.Application;
import android.content.Context;

import com.cydelor.challenge.config.UserManager;

public class AppVariant {
    static String packageName = "";

    public static boolean isOtherApp(Context context) {
        // A null context counts as another app, while the two specific checks return false for
        // null.
        if (context == null) {
            return true;
        }
        return !isSnapLiteApp(context) && !isSelfieApp(context);
    }

    public static boolean isSelfieApp(Context context) {
        if (context == null) return false;
        String packageString = context.getApplicationContext().getPackageName();
        if ("com.melnetor.selfie".equals(packageString)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSnapLiteApp(Context context) {
        if (context == null) {
            return false;
        }
        String packageString = context.getApplicationContext().getPackageName();
        if ("sweetsnap.lite.snapchat".equals(packageString) || "com.cydelor.justshot".equals(packageString)) {
            return true;
        } else {
            return false;
        }
    }

    public static void init(Application app) {
        packageName = app.getPackageName();
    }

    public static boolean isOtherApp() {
        return !isSnapLiteApp() && !isSelfieApp();
    }

    public static boolean isSelfieApp() {
        return "com.melnetor.selfie".equals(packageName);
    }

    public static boolean isSnapLiteApp() {
        return "sweetsnap.lite.snapchat".equals(packageName) || "com.cydelor.justshot".equals(packageName);
    }

    /**
     * Login is required only for the names isSnapLiteApp() matches, and only while no current user
     * is set.
     */
    public static boolean isLoginRequired() {
        return isSnapLiteApp() && (UserManager.getInstance().getCurrentUser() == null);
    }
}
