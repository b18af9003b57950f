package com.cydelor.justshot.camera.ui;

/** A view of one camera module (panel, beauty controls, progress or size listener). */
public interface CameraModuleView {
}
