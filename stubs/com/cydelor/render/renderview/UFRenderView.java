// Stands in for the maker's native GL render view: no GL here; render events and frames run in order on the view's thread.
package com.cydelor.render.renderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayDeque;

public class UFRenderView extends View {
    private final UFRenderEngine engine = new UFRenderEngine();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private OnRenderListener renderListener;
    private OnFrameSizeChangedListener frameSizeListener;
    private OnRenderOutputListener outputListener;
    private boolean initialised;
    private boolean rendering = true;
    private boolean drawToScreen = true;
    private int frameWidth;
    private int frameHeight;

    public UFRenderView(Context context) {
        super(context);
    }

    public UFRenderEngine getEngine() {
        return engine;
    }

    public void setOnRenderListener(OnRenderListener l) {
        renderListener = l;
    }

    public void setOnFrameSizeChangedListener(OnFrameSizeChangedListener l) {
        frameSizeListener = l;
    }

    public void setOnRenderOutputListener(OnRenderOutputListener l) {
        outputListener = l;
    }

    public void onRenderResume() {
        queueRenderEvent(() -> {
            if (!initialised) {
                initialised = true;
                if (renderListener != null) {
                    renderListener.glOnRenderInit(this);
                }
            }
        });
    }

    public void onRenderPause() {
    }

    public void onRenderDestroy() {
        queueRenderEvent(() -> {
            if (initialised && renderListener != null) {
                renderListener.glOnRenderUnInit(this);
            }
            initialised = false;
        });
    }

    public void queueRenderEvent(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
        post(this::waitForRenderThread);
    }

    /** Runs every queued render event now, in order. */
    public void waitForRenderThread() {
        while (true) {
            Runnable next;
            synchronized (events) {
                next = events.poll();
            }
            if (next == null) {
                return;
            }
            next.run();
        }
    }

    public void runOnRenderThread(Runnable event) {
        queueRenderEvent(event);
    }

    public void startRendering() {
        rendering = true;
    }

    public void stopRendering() {
        rendering = false;
    }

    public void setDrawToScreenEnabled(boolean enabled) {
        drawToScreen = enabled;
    }

    public void requestRender() {
        requestRenderFrame();
    }

    public void requestFrame() {
        requestRenderFrame();
    }

    /** Draws one frame: the engine renders its source, then size and output listeners hear of it. */
    public void requestRenderFrame() {
        queueRenderEvent(() -> {
            if (!rendering || !initialised) {
                return;
            }
            if (renderListener != null) {
                renderListener.glOnRenderDraw(this);
            }
            engine.renderFrame();
            int w = engine.getContentWidth();
            int h = engine.getContentHeight();
            if ((w != frameWidth || h != frameHeight) && frameSizeListener != null) {
                frameSizeListener.glOnFrameSizeChanged(this, w, h);
            }
            frameWidth = w;
            frameHeight = h;
            if (outputListener != null && w > 0 && h > 0) {
                outputListener.glOnRenderOutput(this, 0, w, h);
            }
            if (renderListener != null) {
                renderListener.glOnRenderEnd(this);
            }
            if (drawToScreen) {
                invalidate();
            }
        });
    }

    /** The engine's picture of the last frame, stretched over the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = drawToScreen ? engine.readBitmap() : null;
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public interface OnRenderListener {
        void glOnRenderInit(UFRenderView renderView);

        void glOnRenderUnInit(UFRenderView renderView);

        void glOnRenderDraw(UFRenderView renderView);

        void glOnRenderEnd(UFRenderView renderView);
    }

    public interface OnFrameSizeChangedListener {
        void glOnFrameSizeChanged(UFRenderView renderView, int width, int height);
    }

    public interface OnRenderOutputListener {
        void glOnRenderOutput(UFRenderView renderView, int texture, int textureWidth, int textureHeight);
    }
}
