// A stand-in for the GL-thread TextureView of the render library: no EGL context can be had here,
// so it runs the renderer's callbacks and the queued events, in order, on one render thread
// without a GL context (GL calls made there have no effect).
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private Renderer renderer;
    private HandlerThread thread;
    private Handler handler;
    private boolean paused;
    private boolean surfaceCreated;
    private boolean surfaceStarted;
    private boolean drawPending;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private int width;
    private int height;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    protected void initOptions(boolean preserveContext, boolean debug) {
    }

    /**
     * The version is ignored in this stub, which never makes an EGL context; a GL view uses it to
     * choose the OpenGL ES version of its context.
     */
    public void setEGLContextClientVersion(int version) {
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        ensureThread();
    }

    private synchronized void ensureThread() {
        if (thread == null) {
            thread = new HandlerThread("GLThread " + getClass().getSimpleName());
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * The mode is only kept. In either mode this stub draws a frame only when requestRender posts
     * one, unlike a GL view, which in continuous mode redraws on its own.
     */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void queueEvent(Runnable r) {
        ensureThread();
        handler.post(r);
    }

    public void requestRender() {
        ensureThread();
        synchronized (this) {
            if (drawPending) {
                return;
            }
            drawPending = true;
        }
        handler.post(this::drawFrame);
    }

    private void drawFrame() {
        synchronized (this) {
            drawPending = false;
        }
        if (renderer != null && surfaceCreated && !paused) {
            // The renderer gets a null GL10 here, where a GL view passes the GL object of its
            // context.
            renderer.onDrawFrame(null);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    /**
     * Without a GPU the view's surface never becomes available, so the first layout with a size
     * starts the renderer instead; later sizes go to onSurfaceChanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!surfaceStarted) {
            onSurfaceTextureAvailable(getSurfaceTexture(), w, h);
        } else {
            onSurfaceTextureSizeChanged(getSurfaceTexture(), w, h);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        if (surfaceStarted) {
            onSurfaceTextureSizeChanged(surface, w, h);
            return;
        }
        surfaceStarted = true;
        width = w;
        height = h;
        queueEvent(() -> {
            if (renderer != null) {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, width, height);
                surfaceCreated = true;
            }
        });
        requestRender();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        width = w;
        height = h;
        queueEvent(() -> {
            if (renderer != null && surfaceCreated) {
                renderer.onSurfaceChanged(null, width, height);
            }
        });
        requestRender();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceStarted = false;
        queueEvent(() -> surfaceCreated = false);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (thread != null) {
                thread.quitSafely();
                thread = null;
                handler = null;
            }
        }
    }
}
