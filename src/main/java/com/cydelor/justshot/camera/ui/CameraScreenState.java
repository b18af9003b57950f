package com.cydelor.justshot.camera.ui;

import com.cydelor.mediabridgelib.bean.Filter;

/** The camera screen's shared state, as its presenters see it through CameraPresenterHost. */
public interface CameraScreenState {
    boolean isPreviewReady();

    String getStickerPath();

    Filter getCurrentFilter();

    StickerMenuView getTimerPanel();

    StickerHandler getStickerHandler();

    CameraStickerControls getFilterController();

    /** The sticker menu's presenter. */
    default StickerMenuView getStickerMenuPresenter() {
        return getTimerPanel();
    }

    /** Works out the filter a sticker asks for and keeps the filter menu in step. */
    default StickerHandler getFilterHandler() {
        return getStickerHandler();
    }

    /** Applies stickers and beauty to the preview. */
    default CameraStickerControlsPresenter getBeautyHandler() {
        return (CameraStickerControlsPresenter) getFilterController();
    }
}
