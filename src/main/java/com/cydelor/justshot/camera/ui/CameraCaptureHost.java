package com.cydelor.justshot.camera.ui;

import com.cydelor.stickersdk.camera.CameraControlView;

/** What capture needs of the screen: its parts, the preview view and the sticker history. */
public interface CameraCaptureHost {
    void reset();

    CameraControlView getCameraControlView();

    int getStickerHistoryCount();

    boolean isBeautyBusy();

    void setBeautyBusy(boolean busy);
}
