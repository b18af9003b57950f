package com.cydelor.justshot.camera.ui;

/**
 * Main-menu host view: a CameraBaseView that can also apply a style number.
 */
public interface MainMenuView extends CameraBaseView {

    void setStyle(int style);
}
