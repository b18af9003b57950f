package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;

/** Keeps the sticker shown on the preview and answers the filter the camera runs with. */
public class CameraStickerControlsPresenter extends BasePresenter implements CameraStickerControls {
    private final CameraHost view;
    private Sticker sticker;
    private String effectPath;
    private boolean started;

    public CameraStickerControlsPresenter(CameraHost view) {
        this.view = view;
    }

    @Override
    public void applySticker(Sticker sticker, String effectPath) {
        this.sticker = sticker;
        this.effectPath = effectPath;
    }

    @Override
    public boolean isStickerVisible() {
        return sticker != null;
    }

    /** The filter the sticker asks for, else the one chosen in the menu. */
    @Override
    public Filter getFilter() {
        Filter filter = view.getCameraState().getFilterHandler().getFilter();
        return filter != null ? filter : view.getCameraState().getCurrentFilter();
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        started = true;
    }
}
