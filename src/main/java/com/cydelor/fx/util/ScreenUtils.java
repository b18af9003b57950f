/*
 * Static helpers that read display sizes through the WindowManager and screen density from system
 * resources.
 */
package com.cydelor.fx.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Returns -1 when no WindowManager is available. getSize reports the area available to the
     * app, which can leave out system decoration areas.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);

        return point.x;
    }

    /**
     * getRealMetrics gives the full physical height, including decoration areas that getSize in
     * getScreenWidth can exclude.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Reads the system-wide metrics, so no Context is needed.
     */
    public static int getDensityDpi() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.densityDpi;
    }
}
