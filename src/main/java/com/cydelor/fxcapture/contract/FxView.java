/*
 * Lists the screen operations the presenter drives: effect and clip state, record controls,
 * background, tips and animation, mirroring, the pause and loading indicators, the preview and
 * playing toggles, record progress, and portrait or landscape layout.
 */
package com.cydelor.fxcapture.contract;

import android.content.Context;
import android.graphics.Bitmap;

public interface FxView {
    void setEffectPath(String path);
    void setClipIndex(int clipIndex);
    void setRecording(boolean recording);
    void showRecordingUi();
    void clearRecordState();
    void setRecordEnabled(boolean enable);

    void setBackgroundBmp(Bitmap bmp);
    void setPreTips(String preTips, int orientation);
    void setLottie(String path);
    void setMirrored(boolean front, boolean playVideo);
    void setPauseVisible(boolean visible);
    void setLoadingVisible(boolean visible);

    void setPreviewEnabled(boolean enable);
    void setPlaying(boolean playing);
    void setProgress(int progress);
    void showPortraitLayout();
    void showLandscapeLayout();

    Context getContext();
}
