package com.calnonex.component.base.edit;

import android.content.Context;
import android.graphics.Bitmap;

/** Renders the engine's effects on one bitmap off screen, without a view. */
public class ImageRender {
    public interface ResultCallback {
        void onResult(Bitmap bitmap);
    }

    private final EditRenderEngine engine = new EditRenderEngine();

    public ImageRender(Context context) {
        // the engine renders without a surface, so it needs nothing from the context
    }

    public EditRenderEngine getEngine() {
        return engine;
    }

    /** Renders the effects on a copy of the bitmap and hands the result on. */
    public void renderBitmap(Bitmap source, ResultCallback callback) {
        engine.setSrcBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        engine.renderFrame();
        callback.onResult(engine.getResultBitmap());
    }

    public void release() {
        engine.release();
    }
}
