/*
 * Identifies the device maker from Build.MANUFACTURER and the ROM from vendor-specific system
 * properties. The ROM tag is cached after the first lookup.
 */
package com.cydelor.challenge.notch;

import android.os.Build;
import android.text.TextUtils;

public class RomUtils {
    private static String romName = null;

    /**
     * 是否是华为EMUI系统
     *
     * @return true | false
     */
    public static boolean isEmui() {
        return isRom("EMUI");
    }

    /**
     * 是否是华为
     *
     * @return true | false
     */
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 是否是miui系统
     *
     * @return true | false
     */
    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The first call probes the properties in a fixed order and stores the first non-empty match
     * in romName, falling back to the upper-cased manufacturer. Later calls compare only against
     * that cache, and the comparison is case-sensitive, so callers must pass upper-case tags.
     */
    public static boolean isRom(String rome) {
        if (romName != null) {
            return romName.equals(rome);
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else {
            romName = Build.MANUFACTURER.toUpperCase();
        }
        return romName.equals(rome);
    }

    private static String getSystemProperty(String property) {
        return SystemPropertyReader.getInstance().getProperty(property);
    }
}
