// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

import androidx.camera.core.UseCaseConfigBuilder;

public final class Camera2Config {
    private Camera2Config() {
    }

    public static final class Extender {
        private final UseCaseConfigBuilder<?> builder;
        private CameraCaptureSession.CaptureCallback sessionCaptureCallback;

        public Extender(UseCaseConfigBuilder<?> builder) {
            this.builder = builder;
        }

        public Extender setDeviceStateCallback(CameraDevice.StateCallback callback) {
            builder.deviceStateCallback = callback;
            return this;
        }

        public Extender setSessionStateCallback(CameraCaptureSession.StateCallback callback) {
            builder.sessionStateCallback = callback;
            return this;
        }

        public Extender setSessionCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
            sessionCaptureCallback = callback;
            return this;
        }
    }
}
