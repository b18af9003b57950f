// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

public final class PreviewConfig {
    final Builder builder;

    private PreviewConfig(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder extends UseCaseConfigBuilder<Builder> {
        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
