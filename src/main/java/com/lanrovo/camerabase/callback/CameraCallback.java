package com.lanrovo.camerabase.callback;

import android.graphics.PointF;

import com.lanrovo.camerabase.base.CamParam;

/**
 * Events of a camera controller. The Camera1 controller and the CameraX controller report
 * different events, so every method has an empty default and a listener takes the ones it needs.
 */
public interface CameraCallback {
    // Camera1 controller
    default void onPreviewStarting() {
    }

    default void onFirstPreviewFrame() {
    }

    default void onPreviewStopped() {
    }

    default void onPreviewSizeChanged(int width, int height) {
    }

    default void onFocusedForCapture() {
    }

    default void onManualFocus(PointF point) {
    }

    default void onPictureTaken(byte[] data) {
    }

    default void onCameraClosed() {
    }

    // CameraX controller
    default void onCameraOpened() {
    }

    default void onCameraOpenFailed() {
    }

    default void onCameraSwitched(int cameraId) {
    }

    default void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surfaceTexture) {
    }

    default void onPreviewAvailable() {
    }

    default void onPreviewSizeReady() {
    }

    default void beforeStartPreview() {
    }

    default void onStartPreview() {
    }

    default void onStopPreview() {
    }

    default void afterStopPreview() {
    }

    default void onCameraReleased() {
    }

    default void onError(int errorCode) {
    }

    default void onCamParamChanged(CamParam camParam) {
    }

    default void onPictureTaken(byte[] data, int width, int height, int stride) {
    }

    default void onFocus(PointF focusPoint) {
    }
}
