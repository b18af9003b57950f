package com.cydelor.fxcapture.interfaces;

import android.graphics.Point;

/** The effect resource that a capture view plays: its folder, its file and the screen it fills. */
public interface FxResItem {
    String getResPath();

    Point getScreenSize();

    String getRootPath();

    boolean isEnabled();

    boolean isDebugMode();
}
