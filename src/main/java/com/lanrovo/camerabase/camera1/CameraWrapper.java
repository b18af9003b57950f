/*
 * Opens a camera by id and hands back a CameraProxy that holds that one Camera for its lifetime
 * and forwards each call to it without added state or checks. Only setPreviewDisplay catches a
 * checked exception; every other method lets the camera's own runtime exceptions reach the caller.
 */
package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Wraps an open android.hardware.Camera so callers need not handle its checked exceptions. */
public final class CameraWrapper {
    private CameraWrapper() {
    }

    /**
     * Any exception thrown by Camera.open reaches the caller unchanged, and no proxy is created.
     */
    public static CameraProxy open(int cameraId) {
        return new CameraProxy(Camera.open(cameraId));
    }

    public static final class CameraProxy {
        private static final String TAG = "CameraProxy";
        private final Camera camera;

        /**
         * Package-private, so proxies come from open() and each one wraps the Camera it is given.
         */
        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        public void setParameters(Camera.Parameters parameters) {
            camera.setParameters(parameters);
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        /**
         * An IOException is logged under TAG and not rethrown, so this method returns normally and
         * the caller cannot tell whether the surface was attached.
         */
        public void setPreviewDisplay(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewDisplay", e);
            }
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        /**
         * After release() this proxy still holds the same Camera reference, so it should not be
         * used again.
         */
        public void release() {
            camera.release();
        }

        public void addCallbackBuffer(byte[] buffer) {
            camera.addCallbackBuffer(buffer);
        }

        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            camera.setPreviewCallbackWithBuffer(cb);
        }

        public void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
            camera.setOneShotPreviewCallback(cb);
        }

        public void autoFocus(Camera.AutoFocusCallback cb) {
            camera.autoFocus(cb);
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }

        public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
            camera.setFaceDetectionListener(listener);
        }

        public void startFaceDetection() {
            camera.startFaceDetection();
        }

        public void stopFaceDetection() {
            camera.stopFaceDetection();
        }
    }
}
