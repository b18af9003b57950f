/*
 * Per-ROM contract that NotchHelper uses on API 26 and 27 to detect a notch, extend the window
 * into it and measure its height.
 */
package com.cydelor.challenge.notch;

import android.app.Activity;

public interface NotchCompat {
    /**
     * 是否是刘海屏
     */
    boolean hasNotch(Activity activity);
    /**
     * 扩展到刘海区
     */
    void extendIntoCutout(Activity activity);
    /**
     * 刘海高度
     */
    int getNotchHeight(Activity activity);
}
