// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

public class ImageCapture extends UseCase {
    public enum CaptureMode { MAX_QUALITY, MIN_LATENCY }

    public enum UseCaseError { UNKNOWN_ERROR, FILE_IO_ERROR }

    public abstract static class OnImageCapturedListener {
        public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
            image.close();
        }

        public void onError(UseCaseError useCaseError, String message, Throwable cause) {
        }
    }

    private final ImageCaptureConfig config;
    private FlashMode flashMode = FlashMode.OFF;

    public ImageCapture(ImageCaptureConfig config) {
        this.config = config;
        settings = config.builder;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /** While bound, the picture is the camera's frame, handed over on the main thread; unbound, the capture fails. */
    public void takePicture(OnImageCapturedListener listener) {
        if (listener != null && CameraX.isBound(this)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onCaptureSuccess(new GeneratedFrame(settings.targetResolution), 0));
        } else if (listener != null) {
            listener.onError(UseCaseError.UNKNOWN_ERROR, "camera not bound", null);
        }
    }
}
