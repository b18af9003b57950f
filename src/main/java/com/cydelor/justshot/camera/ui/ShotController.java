/*
 * Declares the shot operations that the camera screen's presenters call; CameraShotPresenter
 * implements them by storing each setting and forwarding most to the preview view from
 * getCameraParam.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.core.BeautyParams;
import com.cydelor.justshot.ui.base.BaseView;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.camera.CameraControlView;

/** Takes photos and videos: style, filter, sticker, beauty, collage, flash and recording. */
public interface ShotController extends BaseView {
    void onStickerPathSet(String path);

    void delVideo();

    void stopRecord();

    void applyFilterStrength(String path, float strength);

    void setFlashMode(boolean isZoom, int mode);

    void setRecording(boolean recording);

    void onCollageApplied(Collage collage, float ratio);

    void applySticker(Sticker sticker, String path);

    void applyBeautyParams(BeautyParams beautyParams);

    float getAspectRatio();

    Collage getCollage();

    void setStyle(int style);

    int getShotMode();

    void capture();

    void setFilter(Filter filter);

    void setProgress(float progress);

    void applyProgress();

    void onSaveFile(String path);

    void resetCamera();

    int getFlashMode();

    void setRecordEnabled(boolean enabled);

    void setZoomLevel(float level);

    void onBackPressed();

    /**
     * CameraShotPresenter checks this for null before each forward.
     */
    CameraControlView getCameraParam();

    void setMute(boolean mute);
}
