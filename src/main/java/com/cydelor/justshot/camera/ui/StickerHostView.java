/*
 * Sticker-menu host: applies chosen stickers, reports scroll position and returns the camera UI as
 * sticker presenter.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.shop.server.response.Sticker;

public interface StickerHostView extends CameraBaseView {

    void applySticker(Sticker sticker, String path);

    void onScrollPosition(int detailScrollx, int position);

    @Override
    CameraUiView getStickerPresenter();
}
