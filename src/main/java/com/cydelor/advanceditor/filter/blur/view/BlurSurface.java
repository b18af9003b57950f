/*
 * Renders a blurred version of a source bitmap through a BlurEngine on the GL render thread. The
 * setters only store the radius, the blur toggle and the mask in fields and request a render.
 * onDrawFrame then pushes all of them into the engine on each frame before rendering and drawing
 * to screen. The engine is built in onSurfaceCreated and released and nulled in onPause, so each
 * engine call first checks for null.
 */
package com.cydelor.advanceditor.filter.blur.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.blur.render.engine.BlurEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BlurSurface extends RenderSurface {

    private BlurEngine blurEngine;

    /**
     * Default radius, pushed to the engine on every frame until setBlurRadius changes it.
     */
    private float blurRadius = 10;

    /**
     * Off by default. The engine receives this flag on each frame, so toggling it only needs a new
     * render.
     */
    private boolean openBlur = false;

    /**
     * Null until setMaskBmp is called, and passed to the engine as it is on each frame, including
     * null.
     */
    private Bitmap maskBitmap = null;

    public BlurSurface(Context context) {
        super(context);
    }

    public BlurSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurEngine getBlurEngine() {
        return blurEngine;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // No engine exists between onPause and the next onSurfaceCreated, so frames in that window
        // draw nothing.
        if (null == blurEngine) {
            return;
        }

        blurEngine.setViewSize(getWidth(), getHeight());
        blurEngine.setOpenBlur(openBlur);
        blurEngine.setBlurRadius(blurRadius);
        blurEngine.setMaskBitmap(maskBitmap);
        blurEngine.render();
        // The viewport is reset to the whole view after render(), so drawToScreen fills the
        // surface whatever viewport render() left set.
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        blurEngine.drawToScreen();


    }


    @Override
    public void onPause() {
        // Release runs as a queued event so it happens on the render thread that owns the engine.
        // The field is nulled so that onSurfaceCreated builds a fresh engine.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != blurEngine) {
                    blurEngine.release();
                }
                blurEngine = null;
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        if (null != blurEngine) {
            return;
        }

        // The last bitmap passed to setImage is reloaded here. This is how an image set while no
        // engine existed reaches the new one.
        blurEngine = new BlurEngine(getContext());

        if (null != originalBitmap) {
            blurEngine.loadSourceBitmap(originalBitmap);
        }

        requestRender();
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        requestRender();
    }

    public void setImage(final Bitmap bitmap){
        // Stored before the event is queued, so a later onSurfaceCreated can load it if no engine
        // exists when the event runs.
        originalBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != blurEngine) {
                    blurEngine.loadSourceBitmap(bitmap);
                }
            }
        });
    }

    public void setMaskBmp(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        requestRender();
    }

    public void setOpenBlur(boolean openBlur) {
        this.openBlur = openBlur;
        requestRender();
    }

    public void setImageAndWait(final Bitmap bitmap) {
        // A one-element array lets the queued Runnable set a flag that the caller reads. done is
        // set even when there is no engine, so the caller is released in that case too.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != blurEngine) {
                    blurEngine.setImageAndWait(bitmap);
                }
                synchronized (recordLock) {
                    done[0] = true;
                    recordLock.notify();
                }
            }
        });

        try {
            synchronized (recordLock) {
                // Looping on the flag covers spurious wakeups and the case where the event ran
                // before this thread reached wait. If the thread is interrupted, the stack trace
                // is printed and the method returns, possibly before the queued work has run.
                while (!done[0]) {
                    recordLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
