/*
 * A UI-thread task that reports a failed scene load to the owning callback's listener, if one is
 * set.
 */
package com.cydelor.justshot.camera.ui;

class SceneFailedTask implements Runnable {
    final SceneLoadCallback outer;

    SceneFailedTask(SceneLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.callback != null) {
            this.outer.callback.onScenesFailed();
        }
    }
}
