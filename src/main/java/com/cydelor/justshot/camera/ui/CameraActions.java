package com.cydelor.justshot.camera.ui;

import com.cydelor.core.BeautyParams;

/** Camera actions that the shot presenter and the menus ask of the screen. */
public interface CameraActions {
    void onTakePhotoFinishFlag();

    void releaseCamera();

    void applyBeautyParams(BeautyParams beautyParams);

    float getAspectRatio();

    void setPreviewSize(int width, int height);

    void onCameraStart();

    void onCameraAction();

    void switchCamera();

    int getShotMode();

    void onBackPressed();

    void resetCamera();

    int getFlashMode();

    void setRecordEnabled(boolean enabled);

    void setZoomLevel(float level);
}
