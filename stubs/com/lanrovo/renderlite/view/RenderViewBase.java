// A stand-in for the render library's base render view: with no GL context, it reports prepared on the main thread once the surface is created, and a read leaves the bitmap as it is.
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanrovo.renderlite.listener.ReadPixelsCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderViewBase extends GLTextureView implements GLTextureView.Renderer {

    public interface RenderPreparedCallback {
        void onRenderPrepared();
    }

    private RenderPreparedCallback preparedCallback;
    private volatile boolean released;

    public RenderViewBase(Context context) {
        this(context, null);
    }

    public RenderViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRenderPreparedCallback(RenderPreparedCallback callback) {
        preparedCallback = callback;
    }

    public void stopRender() {
        onPause();
    }

    public void release() {
        released = true;
        onPause();
        preparedCallback = null;
    }

    /** Reads on the render thread; the callback runs on the main thread. */
    public void readPixels(Bitmap bitmap, ReadPixelsCallback callback) {
        queueEvent(() -> {
            boolean read = !released && bitmap != null && !bitmap.isRecycled();
            if (callback != null) {
                post(() -> callback.onComplete(read));
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        post(() -> {
            if (preparedCallback != null) {
                preparedCallback.onRenderPrepared();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
