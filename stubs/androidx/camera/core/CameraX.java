// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CameraX {
    public enum LensFacing { FRONT, BACK }

    private static final Set<UseCase> BOUND = Collections.synchronizedSet(new HashSet<>());

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        for (UseCase u : useCases) {
            if (u != null) {
                BOUND.add(u);
                // The device opens and the capture session is set up at once.
                if (u.settings.deviceStateCallback != null) {
                    u.settings.deviceStateCallback.onOpened(null);
                }
                if (u.settings.sessionStateCallback != null) {
                    u.settings.sessionStateCallback.onConfigured(null);
                }
            }
        }
    }

    public static boolean isBound(UseCase useCase) {
        return useCase != null && BOUND.contains(useCase);
    }

    public static void unbindAll() {
        BOUND.clear();
    }
}
