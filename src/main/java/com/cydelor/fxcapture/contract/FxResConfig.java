/*
 * Reads a resource package: setPath loads it first, as FxPresenterImpl does, and the getters then
 * return per-clip camera, duration, indicator images, tips, animation JSON, overlay and music
 * paths, plus package-wide values.
 */
package com.cydelor.fxcapture.contract;

import android.content.Context;
import android.graphics.Bitmap;

public interface FxResConfig {
    void setPath(Context context, String fxResPath, boolean isHandDetect);
    String getCameraId(int index);
    int getOrientation();
    int getClipNum();
    long getDuration(int clipIndex);

    Bitmap getPreIndicator(int clipIndex);
    String getPreTipsStr(int clipIndex);
    Bitmap getIndicator(int clipIndex);
    String getLottieJson(Context context, int clipIndex, boolean isHandDetect);
    String getOverlayPath(int clipIndex);

    String getParticlePath();
    String getNullEffect();

    String getCoursePath();
    String getBGM(int clipIndex);

    float getVersion();
    boolean needHandDetect();
}
