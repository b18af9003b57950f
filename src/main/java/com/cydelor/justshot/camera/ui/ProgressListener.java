package com.cydelor.justshot.camera.ui;

/**
 * Camera module view that receives integer progress updates.
 */
public interface ProgressListener extends CameraModuleView {

    /**
     * callback progress
     *
     * @param progress progress
     */
    void onProgress(int progress);
}
