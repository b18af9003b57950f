// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.util.Rational;
import android.util.Size;

/** The settings every use case builder takes. */
public abstract class UseCaseConfigBuilder<B extends UseCaseConfigBuilder<B>> {
    CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
    String targetName;
    Rational targetAspectRatio;
    Size targetResolution;
    int targetRotation;
    /** Set through Camera2Config.Extender; the camera calls them when the use case is bound. */
    public CameraDevice.StateCallback deviceStateCallback;
    public CameraCaptureSession.StateCallback sessionStateCallback;

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setLensFacing(CameraX.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return self();
    }

    public B setTargetName(String name) {
        this.targetName = name;
        return self();
    }

    public B setTargetAspectRatio(Rational ratio) {
        this.targetAspectRatio = ratio;
        return self();
    }

    public B setTargetResolution(Size resolution) {
        this.targetResolution = resolution;
        return self();
    }

    public B setTargetRotation(int rotation) {
        this.targetRotation = rotation;
        return self();
    }
}
