/*
 * Camera screen contract that presenters drive: preview size and rectangle, camera start, stop,
 * switch, release and reset, sticker, filter and beauty settings, timer, flash, recording, photo
 * capture, menus and loading indicators. Its parent view is a CameraPresenterHost, and it is also
 * a TipCallback, which is why showTip carries @Override.
 */
package com.cydelor.justshot.camera.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.justshot.menu.UnlockCallback;
import com.cydelor.justshot.ui.base.ParentView;
import com.cydelor.stickersdk.bean.TipCallback;
import com.cydelor.stickersdk.camera.CameraControlView;

public interface CameraUiView extends ParentView<CameraPresenterHost>, TipCallback {
    View getRootView();

    void switchCamera();

    CameraMenu getCameraMenu();

    Activity getActivity();

    boolean isReady();

    void setPreviewSize(int cameraWidth, int cameraHeight);

    void setPreviewRect(RectF rect);

    void applyBeautyParam(String key, String modelPath);

    void setStickerPaths(String[] paths, String selectedPath);

    void onCameraStart();

    void onCameraAction();

    void onStickerChanging();

    void onStickerChanged();

    void showCameraPreview();

    void setBgmVolume(float volume);

    void applyMenuItem(UnlockCallback unlockCallback);

    void setFilterPaths(String[] paths, String selectedPath);

    void setTimer(int timer);

    void setSticker(String path);

    void onFocus(float rawX, float rawY);

    void onCameraStop();

    boolean isFrontCamera();

    void showMenu();

    void setStyle(int style);

    void showLoading();

    void releaseCamera();

    void resetCamera();

    void hideCameraPreview();

    void hideLoading();

    void setRecordEnabled(boolean enabled);

    boolean isRecording();

    void setFlashEnabled(boolean enabled);

    void onTakePhoto();

    int getSelectedIndex();

    void onBackPressed();

    CameraControlView getCameraControlView();

    /**
     * Same method as TipCallback.showTip, so code holding the view as either type reaches one
     * implementation.
     */
    @Override
    void showTip(int headTip);

    void hideMenuPanel();

    void clearState();

    void showStickerTip();
}
