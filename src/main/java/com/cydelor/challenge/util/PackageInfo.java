/*
 * Keeps the running app's package name in a static field and derives variant checks from it: the
 * banner age-option type, the lite or selfie variant, whether a paywall is needed, and formatting
 * a string with the package name. The field starts empty, so initPackageType or initPackageName
 * must run first. Until then the field-based checks return 0 or false, isGenericApp returns true,
 * and formatting uses a fixed fallback package.
 */
package com.cydelor.challenge.util;

import android.app.Application;
import android.content.Context;

import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.utils.StringUtils;

public class PackageInfo {

    public static String packageName = "";

    /**
     * Stores the package name, then returns getAppType's result, which is 0 for any package
     * outside its list.
     */
    public static int initPackageType(Context context) {
        packageName = context.getPackageName();

        int ageType = getAppType();

        return ageType;

    }

    /**
     * Reads the package from the live context instead of the static field, so it works before
     * initialisation; isSnapLite does the same.
     */
    public static boolean isCamSelfie(Context c) {
        if (c == null) {
            return false;
        }
        String pkgName = c.getApplicationContext().getPackageName();
        if ("com.melnetor.selfie".equals(pkgName)) {
            return true;
        }
        return false;
    }

    public static boolean isSnapLite(Context c) {
        if (c == null) {
            return false;
        }

        if ("sweetsnap.lite.snapchat".equals(c.getApplicationContext().getPackageName())
                || "com.cydelor.justshot".equals(c.getApplicationContext().getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean isSnapLiteApp() {
        return "sweetsnap.lite.snapchat".equals(packageName) ||
                "com.cydelor.justshot".equals(packageName);
    }

    /**
     * True only for the two packages checked by isSnapLiteApp while UserManager has no current
     * user.
     */
    public static boolean isPaywallRequired() {
        return isSnapLiteApp() && UserManager.getInstance().getCurrentUser() == null;
    }

    public static boolean isSelfieApp() {
        return "com.melnetor.selfie".equals(packageName);
    }

    /**
     * Maps four package names to BannerTypes constants; any other name, including the empty
     * default, gives 0.
     */
    public static int getAppType() {
        int type = 0;
        if ("sweetchat.localdatingtinder.meet".equals(packageName)) {
            type = SubscriptionBanners.BannerTypes.ageOptionA;
        } else if ("chat.meetme.date.sweetmeet".equals(packageName)) {
            type = SubscriptionBanners.BannerTypes.ageOptionB;
        } else if ("com.cydelor.justshot".equals(packageName)) {
            type = SubscriptionBanners.BannerTypes.ageOptionC;
        } else if ("sweetsnap.lite.snapchat".equals(packageName)) {
            type = SubscriptionBanners.BannerTypes.ageOptionD;
        }

        return type;
    }

    /**
     * The game switch that the server sends at login.
     */
    public static boolean isGameEnabled() {
        // False while UserManager has no context; otherwise the switch stored in ChallengeConfig.
        Context context = UserManager.getInstance().getContext();
        return context != null && ChallengeConfig.isGameIconSwitchOn(context);
    }

    public static boolean isGenericApp() {
        return !isSnapLiteApp() && !isSelfieApp();
    }

    /**
     * value must be a format string that takes one argument; an empty field fills it with the
     * fallback package name.
     */
    public static String formatWithPackage(String value) {
        String result = "";
        if (StringUtils.isEmpty(packageName)) {
            result = String.format(value, "com.cydelor.justshot");
        } else {
            result = String.format(value, packageName);
        }
        return result;
    }

    public static void initPackageName(Application app) {
        packageName = app.getPackageName();
    }
}
