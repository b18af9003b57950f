/*
 * Each method loads the vendor class by name through the activity's class loader and calls it by
 * reflection. Any exception means no notch, no change or a height of 0. extendIntoCutout checks
 * hasNotch first, so the flag is added only on devices that report a notch.
 */
package com.cydelor.challenge.notch;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * EMUI notch support for devices below API 28, through the system's HwNotchSizeUtil and
 * LayoutParamsEx classes, reached by reflection. Where they are absent there is no notch.
 */
public class HuaweiNotchCompat implements NotchCompat {
    private static final String NOTCH_UTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String LAYOUT_PARAMS_EX = "com.huawei.android.view.LayoutParamsEx";
    /**
     * The flag handed to addHwFlags for the window's layout params.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass(NOTCH_UTIL);
            Method method = util.getMethod("hasNotchInScreen");
            // The static method ignores the receiver. Only a Boolean TRUE counts as a notch, so a
            // null or non-Boolean result gives false.
            return Boolean.TRUE.equals(method.invoke(util));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void extendIntoCutout(Activity activity) {
        if (!hasNotch(activity)) {
            return;
        }
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            Class<?> ex = activity.getClassLoader().loadClass(LAYOUT_PARAMS_EX);
            Constructor<?> constructor = ex.getConstructor(WindowManager.LayoutParams.class);
            Object paramsEx = constructor.newInstance(params);
            ex.getMethod("addHwFlags", int.class).invoke(paramsEx, FLAG_NOTCH_SUPPORT);
            // Applies the decor view's layout params again, so the window manager lays the window
            // out with the new flag. A failure at any step is only printed.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNotchHeight(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass(NOTCH_UTIL);
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(util);
            // The second entry of the returned array is taken as the height. A null array, or one
            // with fewer than two entries, gives 0.
            return size != null && size.length > 1 ? size[1] : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
