/*
 * Sticker-menu presenter contract: show the push-sticker tip and report whether start has run.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;

public interface StickerMenuView extends BaseView {

    void showPushTip();

    boolean isStarted();
}
