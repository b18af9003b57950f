/*
 * Package-private callbacks for collage capture: collage applied at a position, file saved,
 * recording progress and lifecycle events.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.mediabridgelib.bean.Collage;

interface CollageView extends CameraBaseView {

    void onCollageApplied(Collage collage, float position);

    void onSaveFile(String path);

    void onRelease();

    void onReset();

    void onHide();

    void onShow();

    void onClose();

    void onRecordStart();

    void setProgress(float v);
}
