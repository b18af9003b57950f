/*
 * Notch support for one ROM family, based on a system property, a global setting and a hidden
 * Window method. hasNotch reads the ro.miui.notch property through SystemPropertyReader.
 * getNotchHeight returns the status bar height when the force_black setting is on and the system
 * notch_height dimension otherwise. extendIntoCutout sets extra window flags by reflection on API
 * 26 and later, only when a notch is reported.
 */
package com.cydelor.challenge.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;

import com.cydelor.challenge.util.ActivityUtils;

import java.lang.reflect.Method;

public class MiuiNotchCompat implements NotchCompat {

    /**
     * Looks up the framework dimension by name. A missing resource gives id 0, so the method
     * returns 0, which NotchHelper treats as no notch.
     */
    private int getSystemNotchHeight() {
        int resourceId = Resources.getSystem().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        String value = SystemPropertyReader.getInstance().getProperty("ro.miui.notch");
        // 1 是刘海屏
        return "1".equals(value);
    }

    @Override
    public int getNotchHeight(Activity activity) {
        if (isForceBlack(activity)) {
            return ActivityUtils.getStatusBarHeight(activity);
        } else {
            return getSystemNotchHeight();
        }
    }

    /**
     * 系统设置 force_black 是否为 1
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isForceBlack(Activity activity) {
        return Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) == 1;
    }

    /**
     * 通过反射为 Window 添加扩展标志，扩展到刘海区
     */
    @Override
    public void extendIntoCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (hasNotch(activity)) {
                try {

                    Method method = Window.class.getMethod(
                            "addExtraFlags",
                            int.class);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // Exceptions from the reflective lookup or the call are only printed, so the
                    // window keeps its default layout when the method is absent.
                    method.invoke(activity.getWindow(), 1792);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
