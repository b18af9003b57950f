/*
 * Gives menu presenters the camera screen: the activity, the host and the sticker presenter, plus
 * defaults that alias CameraHost's menu and shot getters and route the BGM controller to the host.
 */
package com.cydelor.justshot.camera.ui;

import android.app.Activity;

import com.cydelor.justshot.menu.CameraMenu;

/** The camera screen as its menu presenters see it. */
public interface CameraBaseView extends CameraHost {
    Activity getActivity();

    CameraUiView getHost();

    default CameraMenu getCameraView() {
        return getCameraMenu();
    }

    default ShotController getCameraPresenter() {
        return getShotController();
    }

    CameraUiView getStickerPresenter();

    default CameraUiView getBgmController() {
        return getHost();
    }
}
