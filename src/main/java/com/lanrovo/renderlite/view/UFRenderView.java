/*
 * Main renderer view built on BaseRenderView. On surface creation it may create and attach an
 * external texture through TextureHelper as the engine source, then initialises the engine, sets
 * surfaceReady under surfaceLock to wake readPixels waiters, and calls the ready listener. Each
 * draw latches the texture in input mode 2 and passes its timestamp as the frame time for any
 * nonzero mode. It then clears to transparent, updates and renders the engine, and reports the
 * output. Pause queues pauseOnGlThread, which releases the texture and engine resources on the GL
 * thread.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lanrovo.renderlite.source.FrameSource;
import com.cydelor.common.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UFRenderView extends BaseRenderView {
    protected TextureHelper textureHelper;
    protected Context context;
    /**
     * When true, pausing detaches the SurfaceTexture without releasing it.
     */
    protected boolean mirrored = false;
    /**
     * Checked at the start of every draw; nothing is drawn while false.
     */
    protected boolean rendering = true;

    protected RectF renderArea = new RectF();

    public RectF getRenderArea() {
        return renderArea;
    }

    public UFRenderView(Context context, int engineMode) {
        super(context, engineMode);
        this.context = context;
        textureHelper = new TextureHelper();
    }

    @Override
    public void onPause() {
        queueEvent(this::pauseOnGlThread);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public long getTextureTimeStamp() {
        // Returns 0 unless the engine input mode is 2.
        if (isSurfaceTextureMode()) {
            long time = textureHelper.getTimestamp();
            return time;
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // BaseRenderView.onDestroy has already called engine.onDestroy; clearing surfaceReady
        // makes later readPixels calls block until a new surface exists.
        engine.destroy();
        surfaceReady = false;
    }

    /**
     * 在GL线程中执行surface释放操作
     */
    protected void pauseOnGlThread() {
        // Cleared first so a readPixels call made during pause waits for the next surface
        // creation.
        surfaceReady = false;
        if (isInputActive()) {
            textureHelper.detach();
            textureHelper.deleteTexture();
            // A SurfaceTexture set with isMirror true is only detached, never released here.
            if (!mirrored) {
                textureHelper.releaseSurfaceTexture();
            }
        }
        engine.onPause();
        engine.release();
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (!isRendering()) {
            return;
        }
        if (isSurfaceTextureMode()) {
            textureHelper.updateTexImage();
        }
        if (isInputActive()) {
            long time = textureHelper.getTimestamp();
            engine.setFrameTime(time);
        }
        GLES20.glClearColor(.0f, .0f, .0f, .0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        engine.update();
        engine.render();

        Point size = engine.getOutputSize();
        // The frame-size listener skips a 0x0 size, but the texture listener below still gets it.
        if (size != null && !size.equals(0, 0)) {
            notifyFrameSize(size.x, size.y);
        }
        notifyTextureUpdated(engine.getOutputTexture(), size.x, size.y);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // 告知engine surface尺寸改变
        engine.setViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        super.onSurfaceCreated(gl, config);

        // For any nonzero input mode, a fresh texture is created, attached and set as an OES
        // source before the engine is initialised.
        if (isInputActive()) {
            textureHelper.createTexture();
            textureHelper.attach();
            FrameSource source = new FrameSource();
            source.isOesTexture = true;
            source.textureId = textureHelper.getTextureId();
            engine.setSource(source);
        }

        engine.init();
        engine.refresh();
        engine.setup();
        engine.setBgColor(renderBgColor);

        // 标记完成
        synchronized (surfaceLock) {
            // Set and notified under the lock so threads waiting in readPixels wake and then queue
            // their read.
            surfaceReady = true;
            surfaceLock.notifyAll();
        }
        rendering = true;
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onReady();
        }
        GLES20.glClearColor(.0f, .0f, .0f, .0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        requestRender();
    }

    protected boolean isSurfaceTextureMode() {
        return engine.getInputMode() == 2;
    }

    protected boolean isInputActive() {
        return engine.getInputMode() != 0;
    }

    public boolean isRendering() {
        return rendering;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture st) {
        setSurfaceTexture(st, false);
    }

    public void setSurfaceTexture(SurfaceTexture st, boolean isMirror) {

        // mirrored is recorded even when input is inactive or st is null, so it still affects a
        // later pause; attaching runs on the GL thread through queueEvent.
        mirrored = isMirror;

        if (!isInputActive()) {
            return;
        }

        if (st == null) {
            return;
        }
        LogUtil.debug("UFRenderView", "setSurfaceTexture");

        textureHelper.setSurfaceTexture(st);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                textureHelper.attach();
            }
        });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
