/*
 * A lazily created singleton that answers notch questions for an activity across platform
 * versions. On API 28 and later it uses the platform cutout mode and window insets. On API 26 and
 * 27 it delegates to a NotchCompat chosen once from RomUtils in the constructor. Below API 26 each
 * method returns early, does nothing or returns false.
 */
package com.cydelor.challenge.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

public class NotchHelper {

    private static volatile NotchHelper instance;
    /**
     * Static but assigned in the constructor, so it stays null until getInstance has run once. It
     * also stays null on API 28 and later and on ROMs with no matching implementation.
     */
    private static NotchCompat notchImpl;

    public interface CutoutCallback {

        /**
         * On API 28 and later, safeInset receives the first bounding rectangle and boundingRect
         * the second. On API 26 and 27, safeInset is a rectangle from the top-left corner down to
         * the notch height, and boundingRect is null.
         */
        void onCutoutResult(boolean hasCutout, Rect safeInset, Rect boundingRect);
    }

    private NotchHelper() {
        notchImpl = initNotchImpl();
    }

    /**
     * Double-checked locking on the volatile field means construction, and with it ROM detection,
     * happens at most once.
     */
    public static NotchHelper getInstance() {
        if (instance == null) {
            synchronized (NotchHelper.class) {
                if (instance == null) {
                    instance = new NotchHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Assigns notchImpl as a side effect and returns it. The result is null on API 28 and later,
     * or when no ROM matches.
     */
    private NotchCompat initNotchImpl() {

        if (Build.VERSION.SDK_INT < 28) {
            if (RomUtils.isXiaomi() && RomUtils.isMiui()) {
                notchImpl = new MiuiNotchCompat();
            } else if (RomUtils.isHuawei()&&RomUtils.isEmui()) {
                notchImpl = new HuaweiNotchCompat();
            }
        }
        return notchImpl;
    }

    /**
     * 扩展到刘海区
     */
    public void enableCutoutMode(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (notchImpl != null) {
                notchImpl.extendIntoCutout(activity);
            }
        }
    }

    /**
     * 判断是否有刘海
     */
    public boolean hasNotch(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Returns true on API 28 and later without inspecting the display; only getCutoutInfo
        // reports whether a cutout exists.
        if (Build.VERSION.SDK_INT >= 28) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (notchImpl != null) {
                return notchImpl.hasNotch(activity);
            }
        }
        return false;
    }

    /**
     * 通过回调返回刘海区域
     */
    public void getCutoutInfo(Activity activity, final CutoutCallback callback) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            final View decorView = activity.getWindow().getDecorView();
            // Posted to the decor view so the insets are read later on the UI thread. If
            // getRootWindowInsets still returns null, which happens while the view is detached,
            // the result is reported as no cutout.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (decorView.getRootWindowInsets() == null) {
                        if (callback != null) {
                            callback.onCutoutResult(false, null, null);
                        }
                        return;
                    }
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null && displayCutout.getBoundingRects().size() != 0) {
                        if (callback != null) {
                            Rect rect0 = null;
                            Rect rect1 = null;
                            List<Rect> boundingRects = displayCutout.getBoundingRects();
                            if (boundingRects.size() > 0) {
                                rect0 = boundingRects.get(0);
                            }
                            if (boundingRects.size() > 1) {
                                rect1 = boundingRects.get(1);
                            }
                            callback.onCutoutResult(true, rect0, rect1);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCutoutResult(false, null, null);
                        }
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= 26) {
            // With no ROM implementation on API 26 and 27, and on every version below 26, the
            // callback is never called.
            if (notchImpl != null) {
                // A reported notch with zero height counts as no notch. A height of 80 px, for
                // example, yields Rect(0, 0, 0, 80).
                if (notchImpl.hasNotch(activity) && notchImpl.getNotchHeight(activity) != 0) {
                    int notchHeight = notchImpl.getNotchHeight(activity);
                    Rect rect = new Rect(0, 0, 0, notchHeight);
                    if (callback != null) {
                        callback.onCutoutResult(true, rect, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onCutoutResult(false, null, null);
                    }
                }
            }
        }
    }

}
