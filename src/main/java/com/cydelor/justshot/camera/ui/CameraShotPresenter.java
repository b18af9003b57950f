/*
 * Stores the settings the next shot uses and forwards most changes at once to the
 * CameraControlView reached through the view's host; while that view is null, values are only
 * stored. Flash, zoom, record-enabled and mute are only stored, and the progress value reaches the
 * preview as the BGM volume only when applyProgress runs. Capture is delegated to the host
 * screen's onTakePhoto, and only the style survives a saved instance state.
 */
package com.cydelor.justshot.camera.ui;

import android.os.Bundle;

import com.cydelor.core.BeautyParams;
import com.cydelor.core.EffectConfig;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.camera.CameraControlView;

/**
 * Keeps what the next shot is taken with (style, filter, sticker, beauty, collage, flash, zoom,
 * speed) and hands it to the camera's preview view; capture goes through the screen.
 */
public class CameraShotPresenter extends BasePresenter implements ShotController {
    /**
     * Width over height, 3:4, used while no collage supplies a ratio.
     */
    private static final float DEFAULT_ASPECT_RATIO = 3f / 4f;

    private final CameraBaseView view;
    private int style = 1;
    private Filter filter;
    private float filterStrength = Filter.DEFAULT_PERCENT;
    private Sticker sticker;
    private String stickerPath;
    private BeautyParams beautyParams;
    private Collage collage;
    private int flashMode;
    private float zoomLevel;
    /**
     * Defaults to 1 until setProgress changes it.
     */
    private float progress = 1f;
    private boolean recording;
    private boolean recordEnabled = true;
    private boolean mute;
    private String savedPath;

    public CameraShotPresenter(CameraBaseView view) {
        this.view = view;
    }

    @Override
    public CameraControlView getCameraParam() {
        // Looked up on every call rather than kept, so each forwarding method checks it for null
        // and reaches the host's current preview view.
        return view.getHost().getCameraControlView();
    }

    @Override
    public void onStickerPathSet(String path) {
        stickerPath = path;
        if (getCameraParam() != null) {
            // This path goes through setStickerConfigPath, while applySticker uses setStickerPath;
            // both set the same stickerPath field.
            getCameraParam().setStickerConfigPath(path);
        }
    }

    @Override
    public void delVideo() {
        // Clears the saved path as well as the recording flag; no file is touched here.
        recording = false;
        savedPath = null;
    }

    @Override
    public void stopRecord() {
        recording = false;
        if (getCameraParam() != null) {
            getCameraParam().finishRecording();
        }
    }

    @Override
    public void applyFilterStrength(String path, float strength) {
        // Stored even with no preview view, so getFilterStrength still reports it.
        filterStrength = strength;
        if (getCameraParam() != null) {
            getCameraParam().setEffectIntensity(strength);
        }
    }

    @Override
    public void setFlashMode(boolean isZoom, int mode) {
        // Only the mode is kept; resetCamera sets it back to 0.
        flashMode = mode;
    }

    @Override
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onCollageApplied(Collage collage, float ratio) {
        this.collage = collage;
        // getAspectRatio reads the ratio from the collage itself.
        if (getCameraParam() != null) {
            getCameraParam().setCollage(collage);
        }
    }

    @Override
    public void applySticker(Sticker sticker, String path) {
        this.sticker = sticker;
        this.stickerPath = path;
        if (getCameraParam() != null) {
            getCameraParam().setStickerPath(path);
        }
    }

    public Sticker getSticker() {
        return sticker;
    }

    @Override
    public void applyBeautyParams(BeautyParams beautyParams) {
        // Must be non-null whenever a preview view exists, because its values are read just below.
        this.beautyParams = beautyParams;
        if (getCameraParam() != null) {
            // The preview's beauty effect: 0 smoothing, 1 whitening.
            EffectConfig config = new EffectConfig();
            config.getBeautyParam().setValue(0, beautyParams.getSmooth());
            config.getBeautyParam().setValue(1, beautyParams.getWhite());
            // A new EffectConfig is built on each call, so only smoothing and whitening are set on
            // it, and it is handed over through setTrackingListener.
            getCameraParam().setTrackingListener(config);
        }
    }

    public BeautyParams getBeautyParams() {
        return beautyParams;
    }

    @Override
    public float getAspectRatio() {
        // Example: with no collage this gives 3/4 = 0.75; otherwise it is the collage's own ratio.
        return collage != null ? collage.getRatio() : DEFAULT_ASPECT_RATIO;
    }

    @Override
    public Collage getCollage() {
        return collage;
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
        if (getCameraParam() != null) {
            getCameraParam().setStyle(style);
        }
    }

    @Override
    public int getShotMode() {
        return style;
    }

    @Override
    public void capture() {
        // Capture goes through the screen, which receives the saved path from the preview view.
        view.getHost().onTakePhoto();
    }

    @Override
    public void setFilter(Filter filter) {
        this.filter = filter;
        if (getCameraParam() != null) {
            getCameraParam().setFilter(filter);
        }
    }

    public Filter getFilter() {
        return filter;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void applyProgress() {
        if (getCameraParam() != null) {
            // setProgress alone changes nothing on screen; the stored value reaches the preview as
            // BGM volume only here.
            getCameraParam().setBgmVolume(progress);
        }
    }

    @Override
    public void onSaveFile(String path) {
        // Kept until delVideo clears it.
        savedPath = path;
    }

    @Override
    public void resetCamera() {
        // Only zoom and flash return to 0; style, filter, sticker and beauty are kept.
        zoomLevel = 0f;
        flashMode = 0;
    }

    @Override
    public int getFlashMode() {
        return flashMode;
    }

    @Override
    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    @Override
    public void setZoomLevel(float level) {
        zoomLevel = level;
    }

    /** Back that no menu took leaves the camera. */
    @Override
    public void onBackPressed() {
        view.getActivity().finish();
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the style, under the same key that restore reads.
        outState.putInt("shot_style", style);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Falls back to the current style when the key is missing.
        style = savedInstanceState.getInt("shot_style", style);
    }
}
