// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

public final class ImageCaptureConfig {
    final Builder builder;

    private ImageCaptureConfig(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder extends UseCaseConfigBuilder<Builder> {
        ImageCapture.CaptureMode captureMode = ImageCapture.CaptureMode.MIN_LATENCY;

        public Builder setCaptureMode(ImageCapture.CaptureMode mode) {
            this.captureMode = mode;
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig(this);
        }
    }
}
