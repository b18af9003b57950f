// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: bound use cases get no frames, focus cannot lock, captures fail.
package androidx.camera.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

import androidx.camera.core.UseCaseConfigBuilder;

public final class Camera2Config {
    private Camera2Config() {
    }

    public static final class Extender {
        private final UseCaseConfigBuilder<?> builder;
        private CameraDevice.StateCallback deviceStateCallback;
        private CameraCaptureSession.StateCallback sessionStateCallback;
        private CameraCaptureSession.CaptureCallback sessionCaptureCallback;

        public Extender(UseCaseConfigBuilder<?> builder) {
            this.builder = builder;
        }

        public Extender setDeviceStateCallback(CameraDevice.StateCallback callback) {
            deviceStateCallback = callback;
            return this;
        }

        public Extender setSessionStateCallback(CameraCaptureSession.StateCallback callback) {
            sessionStateCallback = callback;
            return this;
        }

        public Extender setSessionCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
            sessionCaptureCallback = callback;
            return this;
        }
    }
}
