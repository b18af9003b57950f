/*
 * Static helpers for the app's own package data, device identity, memory size and runtime
 * permissions. initPackageInfo must run before getPackageName, getCachedVersionName or
 * getAppVersion, which otherwise return null. checkDebuggable likewise caches its result in a
 * static field. The memory checks read /proc/meminfo on every call, and the version and meta-data
 * lookups query PackageManager each time.
 */
package com.cydelor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class PackageUtils {

    private static String packageName;
    private static String versionName;

    //是否可调试
    private static boolean debuggable;

    /**
     * 由ANDROID_ID和序列号拼出设备编号，最长36位
     *
     * @param context 上下文
     */
    public static String getDeviceId(Context context) {
        // Example: a 16-character ANDROID_ID plus a 12-character serial gives 28 characters, kept
        // whole; anything past 36 characters is cut. A null ANDROID_ID is appended as the text
        // "null".
        final StringBuilder deviceId = new StringBuilder(36);
        final String aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId.append(aId);
        deviceId.append(Build.SERIAL);

        if (deviceId.length() > 36) {
            deviceId.delete(36, deviceId.length());
        }
        return deviceId.toString();
    }

    //获取版本号
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when the package lookup fails.
            return 0;
        }

        int versionCode = pi.versionCode;

        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        String versionName = pi.versionName;

        return versionName;
    }

    public static void initPackageInfo(Context context) {
        packageName = context.getPackageName();
        // getVersionName may return null, and that null is then cached.
        versionName = getVersionName(context);
    }

    public static String getCachedVersionName() {
        return versionName;
    }


    /**
     * 判断应用是否可调试，并缓存结果
     */
    public static boolean checkDebuggable(Context context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            } else {
                debuggable = false;
            }
        } catch (Exception ignore) {
        }
        return debuggable;
    }

    /**
     * Parses the digits of the first line of /proc/meminfo, normally the MemTotal line in kB, so
     * "MemTotal: 3809012 kB" gives 3809012. If reading fails the line stays null and -1 is
     * returned.
     */
    public static int getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = null;
        BufferedReader localBufferedReader = null;

        try {
            localBufferedReader = new BufferedReader(
                    new FileReader(memInfoPath), 8);
            firstLine = localBufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return StringUtils.parseLeadingInt(firstLine);
    }

    public static boolean isLowMemory() {

        // 524288 kB is 512 MB; the -1 returned after a failed read also counts as low.
        return getTotalMemory() <= 512 * 1024;
    }

    public static boolean isLargeMemory() {

        // True only above 1048576 kB.
        return getTotalMemory() > 1024 * 1024; // 1G
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * 判断包是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * return meta value in AndroidManifest.xml
     *
     * @param context      context
     * @param key          meta key
     * @param defaultValue return it if not find the meta
     * @return return actual meta data or defaultValue
     */
    public static String getMetaData(Context context, String key, String defaultValue) {

        String value = readMetaData(context, key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    private static String readMetaData(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        Object res = null;
        try {
            // GET_META_DATA is needed for metaData to be filled. A missing bundle or key gives
            // null, and non-string values come back through toString, so an integer 5 returns "5".
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle meta = info.metaData;
                if (meta != null) {
                    res = meta.get(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (res == null) {
            return null;
        }

        return res.toString();
    }


    /**
     * 请求权限
     *
     * @param activity    上下文
     * @param permission  需要请求的权限
     * @param requestCode 请求码
     * @return 已有权限时返回true
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        // Returns true only when the permission is already granted. Otherwise it starts the system
        // request, whose result arrives in the activity's onRequestPermissionsResult with
        // requestCode, and returns false.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // A true rationale flag only causes a log line; the permission is requested either
            // way.
            boolean isRequested = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (isRequested) {
                LogUtils.logError("PackageUtils", "user refuse before！");
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            return true;
        }

        return false;
    }

    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        // Behaves exactly like requestPermission, so a missing permission also triggers the
        // request dialog.
        return requestPermission(activity, permission, requestCode);
    }

    /** The version name cached by initPackageInfo. */
    public static String getAppVersion() {
        return getCachedVersionName();
    }
}
