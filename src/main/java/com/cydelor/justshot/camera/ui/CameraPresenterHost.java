/*
 * Host callbacks for presenters: toggle controls, reset screen state and read the shared
 * CameraScreenState.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;

public interface CameraPresenterHost extends BaseView {

    void setControlsVisible(boolean visible, boolean resetState);

    void resetState();

    CameraScreenState getCameraState();
}
