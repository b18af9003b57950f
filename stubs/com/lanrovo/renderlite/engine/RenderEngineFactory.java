// A stand-in for the native effect engine's factory: the engine library (a native GL renderer)
// cannot be had here, so every engine type gets a StandInRenderEngine.
package com.lanrovo.renderlite.engine;

import android.content.Context;

public final class RenderEngineFactory {
    private RenderEngineFactory() {
    }

    public static RenderEngine create(Context context, int engineType) {
        StandInRenderEngine engine = new StandInRenderEngine();
        engine.setEngineMode(engineType);
        return engine;
    }
}
