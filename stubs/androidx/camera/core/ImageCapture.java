// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: bound use cases get no frames, focus cannot lock, captures fail.
package androidx.camera.core;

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
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /** No camera: every capture fails. */
    public void takePicture(OnImageCapturedListener listener) {
        if (listener != null) {
            listener.onError(UseCaseError.UNKNOWN_ERROR, "no camera device", null);
        }
    }
}
