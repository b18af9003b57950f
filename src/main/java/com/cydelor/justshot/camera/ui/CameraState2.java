package com.cydelor.justshot.camera.ui;

/** The camera screen's shared state, as its presenters see it through CameraPresenterHost. */
public interface CameraState2 {
}
