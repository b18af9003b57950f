/*
 * Receives the cached-scene result from the shop server and moves to the UI thread. A non-empty
 * list posts SceneLoadedTask, and a failure posts SceneFailedTask; both tasks read the listener
 * held here.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.common.utils.DensityUtil;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.service.ShopCallback;

import java.util.List;

class SceneLoadCallback implements ShopCallback<List<Scene>> {
    final StickerRepository.StickerLoadCallback callback;

    SceneLoadCallback(StickerRepository repository, StickerRepository.StickerLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<Scene> response, boolean cache) {
        // A null or empty list posts nothing, so the listener hears neither success nor failure.
        if (response != null && response.size() > 0) {
            DensityUtil.runOnUiThread(new SceneLoadedTask(this, response));
        }
    }

    @Override
    public void onFail(String msg) {
        DensityUtil.runOnUiThread(new SceneFailedTask(this));
    }
}
