// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: bound use cases get no frames, focus cannot lock, captures fail.
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;

/** The settings every use case builder takes. */
public abstract class UseCaseConfigBuilder<B extends UseCaseConfigBuilder<B>> {
    CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
    String targetName;
    Rational targetAspectRatio;
    Size targetResolution;
    int targetRotation;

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
