// A stand-in for the native/GL render engine's initializer: loads nothing, there is no native engine here.
package com.lanrovo.render.engine;

import android.content.Context;

public final class EngineInitializer {
    private EngineInitializer() {
    }

    public static void init(Context context, boolean debug) {
    }
}
