/*
 * Wraps a RenderEngine, created from an engine type, in a GL view and gives the app one place to
 * drive it. Some setters call the engine straight from the calling thread. Engine mode, mask alpha
 * and tool step are instead queued through queueEvent to private apply methods, which make the
 * engine call and then request a redraw. Frame-size and texture listeners are stored here and
 * called by the notify helpers that subclasses use while drawing. surfaceReady and surfaceLock
 * link readPixels to surface creation: readPixels blocks until a subclass sets the flag under the
 * lock and notifies it.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.engine.RenderEngine;
import com.lanrovo.renderlite.engine.RenderEngineFactory;
import com.lanrovo.renderlite.groupScene.GroupSceneStateManager;
import com.lanrovo.renderlite.listener.FrameSizeListener;
import com.lanrovo.renderlite.listener.ReadPixelsCallback;
import com.lanrovo.renderlite.listener.TextureUpdateListener;
import com.lanrovo.renderlite.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.overlay.VideoOverlayStateManager;
import com.lanrovo.renderlite.param.HandParam;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.param.ParamNormalizedFace;
import com.lanrovo.renderlite.sticker.StickerStateManager;
import com.cydelor.common.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class BaseRenderView extends GLRenderView {

    /**
     * Created once in the constructor through createEngine, so an overriding createEngine runs
     * before the subclass's own field initialisers.
     */
    protected final RenderEngine engine;

    protected TextureUpdateListener textureUpdateListener;
    protected SurfaceCreatedListener surfaceCreatedCallback;
    protected FrameSizeListener frameSizeListener;

    /**
     * Subclasses check this flag to add glFinish-based timing around drawing.
     */
    protected boolean performanceLog = false;
    /**
     * Recorded by onSurfaceChanged; UFRenderView passes these as the engine viewport.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;

    public BaseRenderView(Context context, int engineType) {
        super(context);
        // Runs after the GLRenderView constructor has already configured EGL and installed the
        // renderer.
        engine = createEngine(engineType);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    protected RenderEngine createEngine(int engineType) {
        return RenderEngineFactory.create(getContext(), engineType);
    }

    public void setEngineMode(int engineType) {
        // The engine call is deferred to the GL thread through queueEvent, and applyEngineMode
        // then requests a redraw so the new mode shows.
        queueEvent(() -> applyEngineMode(engineType));
    }

    private void applyEngineMode(int engineType) {
        engine.setEngineMode(engineType);
        requestRender();
    }

    /**
     * T is inferred from the caller's assignment, while the engine decides which object paramId
     * maps to.
     */
    public <T extends ParamBase> T getParam(int paramId) {
        return engine.getParam(paramId);
    }

    /**
     * UFRenderView calls onReady once engine setup and the surfaceReady notify have finished on
     * surface creation.
     */
    public interface SurfaceCreatedListener {
        void onReady();
    }

    /**
     * Null-checked so listeners are optional; subclasses call this from their onDrawFrame.
     */
    protected void notifyFrameSize(int width, int height) {
        if (frameSizeListener != null) {
            frameSizeListener.onFrameSize(width, height);
        }
    }

    protected void notifyTextureUpdated(int texture, int width, int height) {
        if (textureUpdateListener != null) {
            textureUpdateListener.onTextureUpdate(texture, width, height);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only records the size; UFRenderView forwards it to the engine after this call.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only sets the flag and does not notify surfaceLock; waking threads blocked in readPixels
        // is done by UFRenderView, which sets the flag again under the lock and calls notifyAll.
        surfaceReady = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    public GroupSceneStateManager getGroupSceneStateManager() {
        return engine.getGroupSceneStateManager();
    }

    public RenderEngine getRenderEngine() {
        return engine;
    }

    public StickerStateManager getStickerStateManager() {
        return engine.getStickerStateManager();
    }

    public VideoOverlayStateManager getVideoOverlayStateManager() {
        return engine.getVideoOverlayStateManager();
    }


    public void onDestroy() {
        engine.onDestroy();
    }


    public int getTextureId(int width, int height) {
        // A width of zero or less returns 0 without asking the engine, e.g. getTextureId(0, 720)
        // gives 0; height is not checked.
        return width > 0 ? engine.getTextureId(width, height) : 0;
    }

    public void setContentSize(int width, int height) {
        engine.setContentSize(width, height);
    }

    /**
     * Monitor that guards the surfaceReady wait between readPixels callers and surface creation.
     */
    protected final Object surfaceLock = new Object();

    public void setDebugMode(boolean debug) {
        engine.setDebugMode(debug);
    }

    public void setEffectPriority(int seq, int effectId) {
        engine.setEffectPriority(seq, effectId);
    }


    public void setFaceInfo(ParamFace faceInfo) {
        engine.setFaceInfo(faceInfo);
    }

    public void setFrameSizeCallback(FrameSizeListener l) {
        this.frameSizeListener = l;
    }

    public void setFrameTime(long time) {
        engine.setFrameTime(time);
    }

    public void setHairTrackInfo(ParamHair hairMask) {
        engine.setHairTrackInfo(hairMask);
    }

    public void setHandInfo(HandParam handInfo) {
        engine.setHandInfo(handInfo);
    }

    public void setLogLevel(int logLevel) {
        engine.setLogLevel(logLevel);
    }

    public void setMaskAlpha(int maskId, float alpha) {
        // Same queued pattern as setEngineMode: the engine change and the redraw both happen on
        // the GL thread.
        queueEvent(() -> applyMaskAlpha(maskId, alpha));
    }

    private void applyMaskAlpha(int maskId, float alpha) {
        engine.setMaskAlpha(maskId, alpha);
        requestRender();
    }

    public void setNormalizedFaceInfo(ParamNormalizedFace normalizedFaceInfo) {
        engine.setNormalizedFaceInfo(normalizedFaceInfo);
    }

    public void setOnTextureUpdateListener(TextureUpdateListener l) {
        textureUpdateListener = l;
    }

    public void setParamById(int paramId, ParamBase tParam) {
        // Unlike the queued setters, the engine is called on the calling thread; only the redraw
        // request follows.
        engine.setParamById(paramId, tParam);
        requestRender();
    }

    /**
     * Handed to the engine only in UFRenderView.onSurfaceCreated, so a later change takes effect
     * at the next surface creation.
     */
    protected int renderBgColor = 0;

    public void setRenderBgColor(int color) {
        renderBgColor = color;
    }

    public void setRenderScaleType(ScaleType type) {
        engine.setRenderScaleType(type);
    }

    public void setSaveMirror(boolean on) {
        engine.setSaveMirror(on);
    }

    public void setSurfaceCreatedCallback(SurfaceCreatedListener l) {
        surfaceCreatedCallback = l;
    }

    public void setToolStep(int step, boolean enable) {
        queueEvent(() -> applyToolStep(step, enable));
    }

    private void applyToolStep(int step, boolean enable) {
        engine.setToolStep(step, enable);
        requestRender();
    }

    public void setVideoOverlayProvider(int layer, VideoDecodeProvider provider) {
        engine.setVideoOverlayProvider(layer, provider);
    }

    /**
     * volatile because it is written on the GL thread and read by other threads; readPixels still
     * reads it inside surfaceLock so it cannot miss the notify.
     */
    protected volatile boolean surfaceReady = false;

    public int[] getIntArray(int... param) {
        return engine.getIntParams(param);
    }


    /**
     * Blocks the caller until the surface is ready, and if interrupted it reports false without
     * queuing the read. It must not be called on the GL thread while the surface is not ready,
     * because onSurfaceCreated runs there and is what sends the notify.
     */
    public void readPixels(final Bitmap textureBitmap, ReadPixelsCallback callback) {
        synchronized (surfaceLock) {
            // The loop rechecks the flag after every wake-up, so a spurious wake-up cannot let the
            // read through early.
            while (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt status for the caller, then reports failure without
                    // queuing anything.
                    Thread.currentThread().interrupt();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
            }
        }
        // Queued after leaving the lock, so the GL thread is never waiting on surfaceLock while
        // this read is pending.
        queueEvent(() -> readPixelsToBitmap(textureBitmap, callback));
    }

    private void readPixelsToBitmap(final Bitmap textureBitmap, ReadPixelsCallback callback) {
        LogUtil.error("UFRenderSurface", " NativePlayer:gl_ReadPixelsToBitmap");
        // Runs on the GL thread and fills the given bitmap from the engine's output.
        this.engine.readPixels(textureBitmap);
        if (callback != null) {
            // Posted back through post, and the callback always gets true once the engine call
            // returns; nothing from the engine read is checked.
            post(() -> notifyReadDone(callback));
        }
    }

    private static void notifyReadDone(ReadPixelsCallback callback) {
        callback.onResult(true);
    }

    public void setPreviewEnabled(boolean enable) {
        // The engine flag is set on the calling thread, and the redraw is requested from the GL
        // thread through refreshFrame.
        engine.setPreviewEnabled(enable);
        queueEvent(() -> refreshFrame());
    }

    private void refreshFrame() {
        requestRender();
    }

    public void setEngineFlag(int flag) {
        engine.setEngineFlag(flag);
    }


    public void refreshEngine() {
        engine.refresh();
    }


}
