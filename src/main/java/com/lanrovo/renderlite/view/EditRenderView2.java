/*
 * Shows one bitmap through the engine. setImage stores the bitmap and its size, then queues
 * deletion of any current texture on the GL thread. The next onDrawFrame, finding no texture,
 * uploads the pending bitmap and makes it the engine source. onPause replaces UFRenderView's
 * GL-thread release with its own cancellable task that also deletes the texture, and onDestroy
 * waits a bounded time for that task.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;

import com.lanrovo.renderlite.concurrent.CancellableTask;
import com.lanrovo.renderlite.source.FrameSource;
import com.lanrovo.renderlite.util.GlUtil;
import com.cydelor.common.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
class EditRenderView2 extends UFRenderView {

    protected CancellableTask<Boolean> pendingTask;
    protected int imageWidth;
    protected int imageHeight;
    private Bitmap pendingBitmap;
    /**
     * Sentinel for "no texture loaded"; resetting textureId to it makes the next draw upload
     * pendingBitmap again.
     */
    private static int noTexture = GlUtil.NO_TEXTURE;
    private int textureId = noTexture;

    EditRenderView2(Context context) {
        super(context, 0);
    }

    @Override
    public void onPause() {
        LogUtil.error("EditSurface", "onPause");
        if (pendingTask != null) {
            // An earlier pause task still in the queue is cancelled without interrupting it if it
            // is already running, so only the newest task does the release.
            pendingTask.getFutureTask().cancel(false);
            pendingTask = null;
        }
        pendingTask = new CancellableTask<Boolean>() {
            @Override
            public Boolean execute() {
                surfaceReady = false;
                LogUtil.error("EditSurface", "onPause glthread");
                GlUtil.deleteTexture(textureId);
                textureId = noTexture;
                engine.onPause();
                engine.release();
                return Boolean.TRUE;
            }
        };
        queueEvent(pendingTask.getFutureTask());
        // UFRenderView.onPause also queues pauseOnGlThread, which is empty here, so only the task
        // above releases the engine.
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.error("EditSurface", "onResume");
        super.onResume();
    }

    @Override
    protected void pauseOnGlThread() {
    }

    public int getImageHeight() {
        // Falls back to the content size when the engine reports an output height of 0 or less;
        // getImageWidth does the same for width.
        int h = engine.getOutputSize().y;
        if (h <= 0) {
            h = engine.getContentSize().y;
        }
        return h;
    }

    public int getImageWidth() {
        int w = engine.getOutputSize().x;
        if (w <= 0) {
            w = engine.getContentSize().x;
        }
        return w;
    }

    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            // Waits at most 2000 ms so destroy cannot block forever if the GL thread never runs
            // the pause task.
            pendingTask.await(2000, TimeUnit.MILLISECONDS);
        }
        super.onDestroy();
        LogUtil.error("EditSurface", "onDestroy");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Uploads only when no texture exists; the runnable queued by setImage deletes the old
        // texture first, so a new bitmap is picked up here.
        if (textureId == noTexture && pendingBitmap != null) {
            textureId = GlUtil.loadTexture(pendingBitmap);
            FrameSource src = new FrameSource();
            src.textureId = textureId;
            src.size = new Point(imageWidth, imageHeight);
            engine.setSource(src);
            engine.setContentSize(imageWidth, imageHeight);
        }
        super.onDrawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtil.debug("EditSurface", "onSurfaceChanged w " + width + " h " + height);
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil.debug("EditSurface", "onSurfaceCreated");
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void setContentSize(int width, int height) {
        super.setContentSize(width, height);
    }

    public boolean hasFeature(int flag) {
        return !engine.isUnsupported(flag);
    }

    public void setImage(Bitmap bitmap) {
        pendingBitmap = bitmap;
        // The bitmap must not be null, since its size is read at once; the content size is set on
        // the calling thread so the size getters reflect it before the first draw.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        engine.setContentSize(imageWidth, imageHeight);
        LogUtil.error("EditSurface", "setImage w " + imageWidth + " h " + imageHeight);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (textureId != noTexture) {
                    GlUtil.deleteTexture(textureId);
                    textureId = noTexture;
                }
                requestRender();
            }
        });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
