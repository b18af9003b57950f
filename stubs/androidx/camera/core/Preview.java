// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;

public class Preview extends UseCase {
    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;
        private final Size textureSize;

        PreviewOutput(SurfaceTexture surfaceTexture, Size textureSize) {
            this.surfaceTexture = surfaceTexture;
            this.textureSize = textureSize;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public Size getTextureSize() {
            return textureSize;
        }
    }

    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;
    private boolean torchOn;

    public Preview(PreviewConfig config) {
        this.config = config;
        settings = config.builder;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    public OnPreviewOutputUpdateListener getOnPreviewOutputUpdateListener() {
        return listener;
    }

    public void enableTorch(boolean on) {
        torchOn = on;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /** No camera: focus never locks. */
    public void focus(Rect focus, Rect metering, OnFocusListener listener) {
        if (listener != null) {
            listener.onFocusUnableToLock(focus);
        }
    }
}
