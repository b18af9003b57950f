// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import android.graphics.Rect;

public interface OnFocusListener {
    void onFocusLocked(Rect afRect);

    void onFocusUnableToLock(Rect afRect);

    void onFocusTimedOut(Rect afRect);
}
