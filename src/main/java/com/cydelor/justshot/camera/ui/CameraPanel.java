/*
 * Camera module view type that adds no methods of its own.
 */
package com.cydelor.justshot.camera.ui;

public interface CameraPanel extends CameraModuleView {}
