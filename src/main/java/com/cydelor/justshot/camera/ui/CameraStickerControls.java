/*
 * View contract for applying a sticker with its effect path, checking sticker visibility and
 * reading the current filter.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;

public interface CameraStickerControls extends BaseView {
    void applySticker(Sticker sticker, String effectPath);

    boolean isStickerVisible();

    Filter getFilter();
}
