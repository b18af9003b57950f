/*
 * Declares what the capture screen's presenter offers: the resource and clip queries that other
 * layers ask for, and the events it handles, such as activation, clip selection, pause, starting
 * and stopping recording, moving the course video between the preview and overlay textures, and
 * attaching or detaching the view.
 */
package com.cydelor.fxcapture.contract;

import android.graphics.SurfaceTexture;

public interface FxPresenter {
    void setResInfo(FxResInfo resInfo);
    boolean hasResPath();

    /**
     * methods of callback
     */
    int getPreviewRotation();

    boolean needHandDetect();
    int getClipNum();
    String getBGM(int clipIndex);
    String getCameraId(int clipIndex);
    float getVersion();
    int getOrientation();
    long getDuration(int clipIndex);
    String getEffectPath(boolean isParticle);

    /**
     * methods of event dispatch
     */
    void setActive(boolean active);
    void selectClip(int clipIndex);
    void togglePause();
    void pause();
    void resume();
    /**
     * FxPresenterImpl returns false when the clip duration is 0 or less, or when the view, model
     * or player is absent.
     */
    boolean startRecord(int clipIndex);
    void stopRecord();

    void showPreview();
    void showOverlay();

    void setPreviewTexture(SurfaceTexture texture);
    void setOverlayTexture(SurfaceTexture texture);

    void attachView(FxView view);
    void detachView();
}
