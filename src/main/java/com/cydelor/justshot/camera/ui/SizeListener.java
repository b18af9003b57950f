/*
 * Camera module view that is told of a new width and height and of a changed name.
 */
package com.cydelor.justshot.camera.ui;

public interface SizeListener extends CameraModuleView {

    void onSizeChanged(int width, int height);

    void onNameChanged(String name);
}
