package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * Receives the sticker path each time switchSticker changes the sticker.
 */
public interface StickerHandler extends BaseView {
    Filter getFilter();

    void setStickerPath(String stickerPath);

    boolean isStarted();
}
