/*
 * A UI-thread task that logs the load time and hands the scene list to the owning callback's
 * listener; with no listener the list is dropped.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.common.utils.LogUtil;

import java.util.List;

class SceneLoadedTask implements Runnable {
    final SceneLoadCallback outer;
    final List scenes;

    SceneLoadedTask(SceneLoadCallback outer, List list) {
        this.outer = outer;
        this.scenes = list;
    }

    @Override
    public void run() {
        LogUtil.log("StickerRepository", "onLocalSceneLoaded,time=" + System.currentTimeMillis());
        if (this.outer.callback != null) {
            this.outer.callback.onScenesLoaded(scenes);
        }
    }
}
