// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: bound use cases get no frames, focus cannot lock, captures fail.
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
