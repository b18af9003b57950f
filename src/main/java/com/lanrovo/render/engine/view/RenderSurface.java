/*
 * Renders camera NV21 frames with face landmarks, or decoded JPEG pictures, through a RenderEngine
 * on its own GL thread. Filter, beauty, sticker and watermark settings are applied as part of that
 * rendering. Many setters store a field on the caller's thread and queue the matching engine call
 * with queueEvent, and applyEngineState re-sends the cached fields before each frame, so those
 * values outlive an engine that onPause releases and onSurfaceCreated rebuilds. After rendering,
 * onDrawFrame draws to the screen and, depending on renderType, saves a picture or feeds the
 * encoder. A capture session (beginCapture, saveFrame, endCapture) freezes incoming frames through
 * captureInProgress while off-screen renders are read back into files or bitmaps. Results reach
 * callers through listeners posted to mainHandler or through callbacks run on the GL thread.
 */
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.EngineInitializer;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.callback.BitmapCallback;
import com.lanrovo.render.engine.callback.SaveCallback;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.component.BaseComponent;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.CopyLayerComponent;
import com.lanrovo.render.engine.filter.Quad;
import com.lanrovo.render.engine.renderer.FilterRenderer;
import com.lanrovo.render.engine.renderer.WatermarkRenderer;
import com.lanrovo.render.engine.util.CropTextureUtil;
import com.lanrovo.render.engine.util.FilterUtil;
import com.lanrovo.render.engine.util.TextureImageSaver;
import com.lanrovo.render.engine.util.TextureImageSaverGlReadPixels;
import com.lanrovo.render.engine.util.YuvUtil;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.OrientationUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.PrecisionType;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import render.preview.listener.OnPreviewListener;

/**
 * GLSurfaceView that renders camera frames and images through a RenderEngine.
 */
public class RenderSurface extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = RenderSurface.class.getSimpleName();


    /**
     * What onDrawFrame does with the rendered texture: NONE only draws it, PIC saves it once to
     * pendingSavePath and falls back to NONE, and VIDEO hands it to the encoder while recording is
     * true.
     */
    public enum TYPE {
        NONE,
        PIC,
        VIDEO
    }

    /**
     * Receives capture-session events; saveFrame, beginCapture and endCapture post each call
     * through mainHandler, and onFrameCaptured gets null when no texture was rendered.
     */
    public interface FrameCaptureListener {
        void onCaptureStart();

        void onCaptureEnd();

        void onFrameCaptured(String path);
    }

    /**
     * Called from saveWatermarkedPicture on the GL thread with the saved path, or with null when
     * readPixelsToFile did not return 1.
     */
    public interface PictureSaveListener {
        void onPictureSaved(String path);
    }

    /**
     * One-shot result of the readback that onSurfaceCreated schedules: the listener field is
     * cleared before the call, and the call is made on mainHandler only while jpegBytes or
     * currentYuv is set.
     */
    public interface PictureResultListener {
        void onPictureResult(Bitmap original, Bitmap beautified);
    }

    /**
     * Notified at the end of onSurfaceCreated on the GL thread, but only when that call creates a
     * new engine.
     */
    public interface RenderSurfaceListener {
        void onSurfaceCreated();
    }

    // === Render Engine ===
    protected RenderEngine engine = null;

    // === Image State ===
    protected byte[] jpegBytes = null;
    /**
     * Decoded JPEG kept between setImage calls; setImage drops it only when a different byte array
     * arrives, so passing the same array again skips the decode.
     */
    protected Bitmap originalBitmap = null;
    /**
     * Bitmap the beauty path decoded and beautified in place; the picture-result readback renders
     * it as the processed image and falls back to currentYuv when it is null or recycled.
     */
    protected Bitmap beautifiedBitmap = null;
    /**
     * Volatile because decodeOrientation writes these on the caller's thread while the GL thread
     * reads them to size the view and to validate the NV21 buffer length.
     */
    protected volatile int imageWidth = 0;
    protected volatile int imageHeight = 0;
    private boolean previewMirror = false;
    private boolean previewFlip = false;
    private boolean useDeviceRotation = true;
    private int imageRotation = 0;
    private int deviceRotation = 0;
    private RectF faceRect = null;

    // === Components ===
    protected ComponentType[] components = null;
    protected boolean hasComponents = false;

    // === YUV Data ===
    protected volatile byte[] currentYuv = null;

    // === Face Data ===
    private float[][] faceMarks1 = null;
    /**
     * Each pending array mirrors the current array beside it; clearFaceMarks, setImage and
     * setImageMarks write both, and applyPendingMarks copies pending into current before pushing
     * them to the engine.
     */
    private float[][] pendingFaceMarks1 = null;
    private float[][] faceMarks2 = null;
    private float[][] pendingFaceMarks2 = null;
    private float[][] faceMarks3 = null;
    private float[][] pendingFaceMarks3 = null;
    private float[][] faceMarks4 = null;
    private float[][] pendingFaceMarks4 = null;
    private float[][] faceMarks5 = null;
    private float[][] pendingFaceMarks5 = null;
    private float[] faceEuler = null;
    private float[] pendingFaceEuler = null;

    // === Viewport ===
    private Quad viewport = null;
    /**
     * True after a frame only when setOutputSize gave both dimensions above zero; the VIDEO branch
     * then encodes at that size instead of the rendered texture size.
     */
    private boolean outputSizeSet = false;

    // === Render Mode ===
    private boolean previewMode = true;

    // === Filter ===
    private Filter filter = null;
    private int filterType = 0;
    /**
     * Defaults used before any setter runs; applyEngineState sends these three every frame,
     * filterStrength to setFilterStrength and brightness to setExposure.
     */
    private float filterStrength = 0.7f;
    protected boolean filterMirror;

    // === Effects ===
    private float vignette = 0.0f;
    private float blur = 0.0f;
    private float brightness = 0.5f;

    // === Beauty ===
    private FacialShapeLevel facialShapeLevel = new FacialShapeLevel();

    // === Sticker ===
    private StickerCallback stickerCallback = null;
    /**
     * Non-empty default, so applyEngineState calls setStickerData on every pass unless a
     * stickerSaveInfo sticker was set in that same pass.
     */
    private String currentStickerRes = "sticker/-1000.bundle";
    private Bitmap maskBitmap = null;
    private float slimFaceStrength;
    private float enlargeEyeStrength;
    private float[] particles = null;

    // === Aspect ===
    private float aspect = 0.75f;

    // === Open Effect ===
    private boolean openEffect = true;
    /**
     * When false, applyEngineState passes false to setFlipInput whatever openEffect holds.
     */
    private boolean initEnableEffect = true;
    protected boolean editorMode = false;

    // === Capture ===
    private volatile TYPE renderType = TYPE.NONE;
    /**
     * Set by beginCapture and cleared by endCapture on the GL thread; while true, setImage,
     * setPreviewSize, setRotation, clearImage and clearFaceMarks leave the frame and marks as they
     * are.
     */
    private boolean captureInProgress = false;
    /**
     * With captureFlag set, onDrawFrame adds the watermark on a frame where frameCounter is 0 and
     * then sets the counter to 1, so it is added once until beginCapture, endCapture or
     * resetFrameCounter puts the counter back to 0.
     */
    private boolean captureFlag = false;
    /**
     * When false, onDrawFrame skips updateRotation and the copy-layer flip, and saveFrame runs
     * updateRotation itself before its render.
     */
    private boolean renderLoopEnabled = true;
    private int frameCounter = 0;

    // === Pending capture (for off-screen picture result) ===
    private boolean pendingCapture = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view; every
     * listener notification from the GL thread is posted through it.
     */
    private Handler mainHandler = new Handler();

    // === Watermark ===
    private Watermark watermark = null;

    // === Recording ===
    private boolean recording = false;
    /**
     * Despite its name, used only by renderToBitmap to hand the done flag from the GL thread to
     * the waiting caller.
     */
    protected Object recordLock = new Object();
    /**
     * renderToBitmap waits on this until onSurfaceCreated sets surfaceReady and notifies; onPause
     * clears surfaceReady on the GL thread.
     */
    protected Object surfaceLock = new Object();
    private boolean surfaceReady = false;

    // === Encoder ===
    public IEncodeInterface encoder = null;
    private int videoFps = 30;

    // === Listeners ===
    public WeakReference<FrameCaptureListener> frameCaptureListener;
    private WeakReference<RenderSurfaceListener> renderSurfaceListener;
    public PictureResultListener pictureResultListener = null;
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Handler on a dedicated HandlerThread started in initRenderer; setImageAsync runs the JPEG
     * decode and beauty pass there, and releaseResources quits its looper.
     */
    private Handler imageHandler;
    private StickerSaveInfo stickerSaveInfo = null;
    private int picRotate = 0;
    private CopyLayerComponent copyLayer = null;
    private float bgmVolume = 1;
    /**
     * Size of the last texture renderFrame produced in onDrawFrame, replaced by the cropped size
     * when a collage crop runs; saveWatermarkedPicture reads back at this size.
     */
    private int outWidth = 0, outHeight = 0;
    /**
     * -1 means unset; only values above zero count, in onDrawFrame's outputSizeSet and in
     * captureFrameToFile's save size.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    private CropTextureUtil cropUtil = null;
    private Collage collage = null;
    private String pendingSavePath;
    PictureSaveListener pictureListener = null;
    protected OnPreviewListener previewListener;
    /**
     * Held only for the duration of one save; each save recycles any leftover instance first and
     * recycles and nulls its own after readPixelsToFile.
     */
    private TextureImageSaver textureSaver = null;

    private Matrix transformMatrix = new Matrix();

    // Surface sync
    private Object frameSyncObj;

    // Performance tracking
    private int frameCount = 0;
    /**
     * Start of the current one-second FPS window, with 0 meaning no window is open; frameCount
     * counts frames in the window, and totalFrameCost and fpsSampleCount feed getRenderFps.
     */
    private long fpsStartTime = 0;
    private int totalFrameCost = 0;
    private int fpsSampleCount = 0;

    // Reset flag
    private boolean needsReset = false;

    public RenderSurface(Context context) {
        super(context);
        initRenderer();
    }

    public RenderSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    protected void setEglConfig() {
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }

    /**
     * Sets up the image thread and the EGL context; the ES version has to be chosen before
     * setRenderer, because GLSurfaceView rejects setEGLContextClientVersion and
     * setEGLConfigChooser once a renderer is set.
     */
    public void initRenderer() {
        EngineInitializer.init(getContext(), false);
        initImageHandler();

        boolean supportsES3 = TextureUtil.detectOpenGLES30(getContext());
        if (supportsES3) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            Log.e(TAG, "OpenGL ES 3.0 not supported on device");
        }

        setEglConfig();
        setRenderer(this);
        // With WHEN_DIRTY the GL thread draws only after requestRender, which is why setters and
        // frame updates end with requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        if (encoder != null) {
            encoder.setGLSurfaceView(this);
        }
    }

    /**
     * Creates the render engine. Subclasses may override to customize engine creation.
     */
    public RenderEngine createEngine() {
        return new RenderEngine(getContext(), components, hasComponents);
    }

    public void setModified(boolean modified) {
    }

    // ===== GLSurfaceView.Renderer =====

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Flags the surface as usable and wakes a renderToBitmap caller waiting on surfaceLock.
        surfaceReady = true;
        synchronized (surfaceLock) {
            if (surfaceReady) {
                surfaceLock.notify();
            }
        }
        clearBackground(gl);
        GLES20.glEnable(GLES20.GL_BLEND);

        // The engine survives as long as onPause has not nulled it, so the rest of this method
        // only runs for a fresh engine.
        if (engine != null) return;

        engine = createEngine();
        engine.setLock(frameSyncObj);
        engine.setSwapSize(previewMode);

        // Set viewport size
        if (previewWidth != 0 && previewHeight != 0) {
            // A preview size stored by setPreviewSize before the engine existed is applied here.
            engine.setViewSize(previewWidth, previewHeight);
        }

        // Load image (jpegBytes or currentYuv)
        if (jpegBytes != null) {
            // A JPEG takes precedence over a YUV frame for the first picture; decodeCurrentBitmap
            // itself uses currentYuv first when it has a valid size.
            originalBitmap = decodeCurrentBitmap(true);
            engine.loadSourceBitmap(originalBitmap);
        } else if (currentYuv != null) {
            engine.updateCameraFrame(currentYuv, imageWidth, imageHeight);
        }

        // Apply pending face marks
        applyPendingMarks();

        // Sync engine state
        applyEngineState();

        engine.setFilterWithStrength(filter, filterType);

        // Apply pending particles
        if (particles != null) {
            engine.setFilterMatrix(particles);
        }

        requestRender();

        if (renderSurfaceListener != null && renderSurfaceListener.get() != null) {
            renderSurfaceListener.get().onSurfaceCreated();
        }
        // Runs on the main thread after surface creation: setCPUBeauty re-applies the beauty
        // strength and, with a JPEG present, re-queues setImageAsync, and pendingCapture makes the
        // next frame read the original and processed images back.
        mainHandler.post(new Runnable() {
            public void run() {
                setCPUBeauty(facialShapeLevel.getBeautystrength());
                // Read back the picture result after the next render
                pendingCapture = true;
                requestRender();
            }
        });

        if (encoder != null) {
            // The encoder is initialised after the engine so that its GL setup happens on this
            // thread with the new context current.
            encoder.init();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Switches the beauty library mode on the surface width: width 1080 passes true, width 720
        // passes false.
        BeautyReflectUtil.beautifyUseBeauty4(width > 720);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Without an engine only the clear happens; a thread waiting on frameSyncObj is still
        // released.
        if (engine == null) {
            notifyFrameSync("engine null");
            return;
        }

        // Handle reset
        if (needsReset) {
            // needsReset, set by onPause or setFaceDetectPrecisionType, restarts the FPS
            // statistics on the next drawn frame.
            frameCount = 0;
            fpsStartTime = 0;
            totalFrameCost = 0;
            fpsSampleCount = 0;
            needsReset = false;
        }

        // FPS tracking
        if (fpsStartTime == 0) {
            // Each window opens on the frame after the last one closed; once 1000 ms have passed,
            // the window's frame count is added to totalFrameCost and counted in fpsSampleCount.
            fpsStartTime = System.currentTimeMillis();
            frameCount = 0;
        } else if (System.currentTimeMillis() - fpsStartTime >= 1000) {
            if (DetectUtils.mPrintTimeLog) {
                Log.e("Performance", "onDrawFrame costTime: " + frameCount + " t/s");
            }
            totalFrameCost += frameCount;
            fpsSampleCount++;
            fpsStartTime = 0;
        }
        frameCount++;

        // Capture flow control
        if (captureInProgress) {
            // The watermark is added on the first frame of a capture when captureFlag is set;
            // frameCounter stays 1 afterwards, so later frames do not add it again.
            if (frameCounter == 0 && captureFlag) {
                engine.addWatermark(watermark);
            }
            frameCounter = 1;
        }

        // Update rotation if render loop enabled
        if (renderLoopEnabled) {
            // Copy-layer handling follows device rotation: for deviceRotation 0 or 180 setFlip
            // gets (true, false), and for 90 or 270 it gets (false, true).
            updateRotation();
            if (copyLayer != null) {
                copyLayer.setFlip(deviceRotation % 180 == 0, deviceRotation % 180 != 0);
            }
        }

        if (previewListener != null) {
            previewListener.onPreview();
        }

        // Re-sends all cached settings before rendering, so a field changed by a plain setter such
        // as setAspect or setPicRotate takes effect on this frame.
        applyEngineState();

        // Upload per-frame data (YUV + face marks)
        if (currentYuv != null && currentYuv.length != 0 && currentYuv.length == imageWidth * imageHeight * 3 / 2) {
            // An NV21 frame holds width*height luma bytes plus half as many chroma bytes, so
            // 1280x720 needs exactly 1382400; a buffer of any other length is not uploaded this
            // frame.
            engine.updateFaceData(currentYuv, imageWidth, imageHeight,
                    faceMarks1, faceMarks2, faceMarks3, faceMarks4, faceMarks5, faceEuler, deviceRotation);
        }

        // Set viewport
        if (viewport != null) {
            // Quad fields go straight into glViewport, whose last two arguments are width and
            // height, so viewport.right and viewport.bottom are used as a size, not as edges.
            GLES20.glViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }

        // In preview mode renderFrame receives false and in non-preview mode true.
        Texture renderResult = engine.renderFrame(!previewMode);
        if (renderResult == null) {
            notifyFrameSync("texture null");
            return;
        }

        outWidth = renderResult.getWidth();
        outHeight = renderResult.getHeight();
        // Recomputed each frame, so setOutputSize from another thread is picked up on the next
        // frame.
        outputSizeSet = (outputWidth > 0 && outputHeight > 0);

        // Handle different render types
        Texture screenTexture = renderResult;

        switch (renderType) {
            case PIC: {
                // Saves this frame once and drops back to NONE, so a second picture needs another
                // takePicture.
                saveWatermarkedPicture(screenTexture);
                renderType = TYPE.NONE;
                // takePicture clears recording, so the encoder is stopped and reset after a
                // picture unless recording was set again before this frame.
                if (!recording) {
                    if (encoder != null) {
                        encoder.stopRecord();
                        encoder.resetRecord();
                    }
                }
                break;
            }

            case VIDEO: {
                if (recording && currentYuv != null) {
                    // When attachEdgeTime reports true, startVideoRecording is queued, which sets
                    // recording to false, and this frame returns before drawing to screen; the
                    // next VIDEO frame then takes the else branch, stops the encoder and resets to
                    // NONE.
                    if (encoder != null && encoder.attachEdgeTime()) {
                        startVideoRecording();
                        return;
                    }

                    // Crop texture by collage if needed
                    if (collage != null && this.cropUtil != null) {
                        // With a collage set through setCollage, the texture is cropped first and
                        // outWidth and outHeight take the cropped size.
                        screenTexture = cropUtil.cropByCollage(screenTexture, collage);
                        outWidth = screenTexture.getWidth();
                        outHeight = screenTexture.getHeight();
                    }

                    // Feed texture to encoder for video output
                    if (encoder != null) {
                        // Encodes at the setOutputSize size when both values are positive,
                        // otherwise at the rendered or cropped size, at videoFps (30 unless
                        // setVideoFPS changed it).
                        encoder.updateTexture(getContext(), screenTexture,
                                outputSizeSet ? outputWidth : outWidth,
                                outputSizeSet ? outputHeight : outHeight,
                                videoFps);
                    }
                } else {
                    // Reached when recording is off or no YUV frame is present; in either case the
                    // encoder is stopped and VIDEO mode ends.
                    if (encoder != null) {
                        encoder.stopRecord();
                    }
                    renderType = TYPE.NONE;
                }
                break;
            }

            default:
                break;
        }

        // Draw to screen
        if (viewport != null) {
            // The viewport is set again because the save and encode steps above may bind their own
            // framebuffers and viewports.
            GLES20.glViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }
        engine.drawToScreen();

        // Picture result capture
        if (pendingCapture) {
            // Cleared before the readback, so an exception does not make the next frame try again.
            pendingCapture = false;
            if (pictureResultListener != null) {
                try {
                    // 1. Render the decoded original and read it back
                    engine.setFlipInput(false);
                    // The readback loads a freshly decoded original, renders it with flip input
                    // off, then loads the beautified bitmap or YUV with flip input on; the engine
                    // is left holding the second source.
                    Bitmap original = decodeCurrentBitmap(true);
                    engine.loadSourceBitmap(original);
                    Texture tex1 = engine.renderFrame(true);
                    Bitmap originalOut = Bitmap.createBitmap(tex1.getWidth(), tex1.getHeight(), Bitmap.Config.ARGB_8888);
                    // Each output bitmap takes the size of the texture renderFrame returned for
                    // that pass.
                    engine.readbackFiltered(originalOut);

                    // 2. Render the beautified image and read it back
                    engine.setFlipInput(true);
                    // The beautified bitmap is preferred; without it the current YUV frame is
                    // re-uploaded, and with neither the engine renders whatever it last loaded.
                    if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
                        engine.loadSourceBitmap(beautifiedBitmap);
                    } else if (currentYuv != null) {
                        engine.updateCameraFrame(currentYuv, imageWidth, imageHeight);
                    }
                    Texture tex2 = engine.renderFrame(true);
                    Bitmap processedOut = Bitmap.createBitmap(tex2.getWidth(), tex2.getHeight(), Bitmap.Config.ARGB_8888);
                    engine.readbackFiltered(processedOut);

                    // Both bitmaps are created on the GL thread and handed to the main thread; the
                    // listener is read and cleared there, so a listener set after this post still
                    // receives this result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PictureResultListener listener = pictureResultListener;
                            pictureResultListener = null; // one-shot
                            if (listener != null && (jpegBytes != null || currentYuv != null)) {
                                listener.onPictureResult(originalOut, processedOut);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure the one-shot listener is dropped and another frame is requested
                    // so the screen still updates.
                    pictureResultListener = null;
                    requestRender();
                }
            }
        }
    }
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPause() {
        // FPS statistics restart on the next frame after resume.
        needsReset = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    // The engine is released on the GL thread while its context is still current;
                    // nulling it makes the next onSurfaceCreated build a new one and reload the
                    // image and settings.
                    engine.release();
                    engine = null;
                }
                if (cropUtil != null) {
                    cropUtil.onPause();
                }
                notifyFrameSync("onPause");

                surfaceReady = false;
            }
        });
        // The release is queued before super.onPause so it runs on the GL thread before that
        // thread pauses.
        super.onPause();
    }

    public interface SizeChangedCallback {
        void onChanged();
    }

    /**
     * One-shot: onSizeChanged calls it once and then clears it.
     */
    private SizeChangedCallback sizeChangedCallback = null;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedCallback != null) {
            sizeChangedCallback.onChanged();
            sizeChangedCallback = null;
        }
    }

    // ===== Build engine state =====

    /**
     * Sync all render parameters to engine before each render pass
     */
    private void applyEngineState() {
        // Called at surface creation and before each frame; the stickerSaveInfo block can
        // overwrite the orientation, rotation, view size and component layer set above it.
        if (engine == null) return;

        // Viewport
        applyViewport();

        engine.setFaceEffectsEnabled(editorMode);

        // Input
        engine.setFlipInput(initEnableEffect ? openEffect : false);
        // Face effects run only in editor mode; flip input is used here as the on/off switch for
        // effects, driven by openEffect unless initEnableEffect is false.
        engine.setFilterMirror(filterMirror);

        // Crop
        engine.setCropRatio(aspect);
        // Aspect feeds the crop ratio here and the stickerSaveInfo point conversions below;
        // vignette goes to setBrightnessContrast, blur to setBrightness and brightness to
        // setExposure.
        engine.setFilterStrength(filterStrength);
        engine.setBrightnessContrast(vignette);

        engine.setBrightness(blur);
        engine.setExposure(brightness);
        engine.setCropRect(faceRect);

        // Orientation
        engine.setOrientation(imageRotation, previewMirror);
        engine.setRotation(deviceRotation);

        // Mask
        engine.setMaskBitmap(maskBitmap);

        // Beauty
        engine.applyBeautyLevel(facialShapeLevel);

        // picRotate is the default component layer; a stickerSaveInfo below replaces it with its
        // saved picture orientation.
        engine.setComponentsLayer(picRotate);

        boolean stickerSet = false;
        if (stickerSaveInfo != null) {
            engine.setComponentsLayer(stickerSaveInfo.getPicOrientation());
            // The engine's texture size is used when it is non-zero; before the first texture
            // exists it reports 0 and the image size stands in.
            int savePicWidth = engine.getTextureWidth() == 0 ? imageWidth : engine.getTextureWidth();
            int savePicHeight = engine.getTextureHeight() == 0 ? imageHeight : engine.getTextureHeight();
            stickerSaveInfo.setPictureSize(savePicWidth, savePicHeight);
            float[][] saveFacePoints = stickerSaveInfo != null ? stickerSaveInfo.getConvertMarks(aspect) : null;
            float[][] save66FacePoints = stickerSaveInfo != null ? stickerSaveInfo.getConvert66Marks(aspect) : null;
            float[][] save3DFacePoints = stickerSaveInfo != null ? stickerSaveInfo.getConvert3DMarks(aspect) : null;
            float[][] saveTransMatrix = stickerSaveInfo != null ? stickerSaveInfo.getConvertTrans(aspect) : null;
            Point savePicSize = stickerSaveInfo.getConvertPictureSize(aspect);
            // View size, face data and marks all use the picture size converted for the current
            // aspect.
            engine.setViewSize(savePicSize.x, savePicSize.y);

            // For a front-camera capture the saved mirror flag decides the copy layer; a
            // back-camera capture always passes true.
            engine.addCopyLayer(stickerSaveInfo.isFrontCamera() ? stickerSaveInfo.isSaveMirror() : true);

            // An empty sticker resource in the save info leaves the orientation from above in
            // place and lets currentStickerRes be applied below.
            if (!TextUtils.isEmpty(stickerSaveInfo.getCurrentStickerRes())) {
                engine.setOrientation(stickerSaveInfo.getRotation(), stickerSaveInfo.isPreviewMirror());
                engine.setRotation(stickerSaveInfo.getPreviewRotation());
                engine.addRotateComponent(stickerSaveInfo.getPreviewRotation());
                engine.setStickerData(stickerSaveInfo.getCurrentStickerRes(), null);
                stickerSet = true;
            }
            // Uploads the converted saved points without YUV data and also copies them into the
            // mark fields through setImageMarks, so later frames reuse them.
            engine.updateFaceData(null, savePicSize.x, savePicSize.y, saveFacePoints, stickerSaveInfo.getEulerAngel(), save66FacePoints, save3DFacePoints, saveTransMatrix, stickerSaveInfo.getImageScale(), stickerSaveInfo.getRotation());
            setImageMarks(savePicWidth, savePicHeight, saveFacePoints, stickerSaveInfo.getEulerAngel(), save66FacePoints, save3DFacePoints, saveTransMatrix, stickerSaveInfo.getImageScale(), stickerSaveInfo.getRotation());
            int[][] lastFaceRect = stickerSaveInfo.getCurrentShow();
            // Restores the sticker placement recorded at capture time, if any.
            if (lastFaceRect != null) {
                engine.setStickerPoints(lastFaceRect);
            }
        }

        // stickerSet keeps the live sticker from replacing the one taken from stickerSaveInfo in
        // the same pass.
        if (!TextUtils.isEmpty(currentStickerRes) && !stickerSet) {
            engine.setStickerData(currentStickerRes, stickerCallback);
        }

        engine.setStickerFade(bgmVolume);
        engine.setStickerAlpha(slimFaceStrength);
        engine.setStickerScale(enlargeEyeStrength);

        engine.setWatermark(watermark);
    }

    /**
     * Outside editor mode, sizes the engine view to the current image.
     */
    protected void applyViewport() {
        // In editor mode the view size is left to whoever set it, such as setPreviewSize or the
        // stickerSaveInfo block.
        if (!editorMode) {
            engine.setViewSize(imageWidth, imageHeight);
        }
    }

    // ===== Helpers =====

    private void updateRotation() {
        // Mirror processing logic
        if (!useDeviceRotation) {
            // Without device rotation a copy layer is added and the returned instance is kept, so
            // onDrawFrame can flip it and the other branch or saveFrame can remove it.
            CopyLayerComponent copyLayer = engine.addCopyLayer(useDeviceRotation);
            if (copyLayer != null) this.copyLayer = copyLayer;
        } else {
            // With device rotation the cached copy layer is taken off the engine; copyLayer keeps
            // its reference for later reuse.
            engine.removeCopyLayer(copyLayer);
        }
    }

    private void initImageHandler() {
        // The thread lives until releaseResources quits its looper; setImageAsync work queued
        // after that point is not run.
        HandlerThread thread = new HandlerThread("Image Handler Thread");
        thread.start();
        imageHandler = new Handler(thread.getLooper());
    }

    protected void clearBackground(GL10 gl) {
        gl.glClearColor(0, 0, 0, 1);
    }

    private void notifyFrameSync(String tag) {
        // Does nothing while frameSyncObj is null; otherwise it wakes one waiter on that object.
        if (frameSyncObj == null) return;
        synchronized (frameSyncObj) {
            frameSyncObj.notify();
        }
    }

    /**
     * Decode current bitmap from jpegBytes or YUV
     */
    protected Bitmap decodeCurrentBitmap(boolean downscale) {
        Bitmap bitmap;

        // A YUV frame of known size wins over JPEG bytes, which is why setRotation and clearImage
        // null currentYuv before a JPEG is shown.
        if (currentYuv != null && imageWidth != 0 && imageHeight != 0) {
            bitmap = YuvUtil.dumpNv21ToBitmap(currentYuv, imageWidth, imageHeight);
        } else {
            // The target width comes from the parent view when there is one, otherwise from this
            // view.
            int parentWidth = getWidth();
            View parent = (View) getParent();
            if (parent != null) {
                parentWidth = parent.getWidth();
            }
            // Clamped to the range 480 to 1080: a 1440-wide parent gives 1080, and a 0-wide view
            // before layout gives 480.
            parentWidth = Math.min(1080, parentWidth);
            parentWidth = Math.max(480, parentWidth);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (downscale) {
                // First pass: decode bounds only to calculate sample size
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                // Integer division of the JPEG width by the target width: 4000 / 1080 gives a
                // sample size of 3, and a 900-wide image gives 0, which BitmapFactory treats as 1.
                options.inSampleSize = options.outWidth / parentWidth;
                options.inJustDecodeBounds = false;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPreferQualityOverSpeed = true;
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);

            // Apply EXIF orientation
            int orientation = OrientationUtils.getJpegOrientation(jpegBytes);
            // Rotation from EXIF is applied after decoding, so the returned bitmap is upright and
            // its width is the displayed width.
            if (decodedBitmap != null && orientation != 0) {
                decodedBitmap = BitmapUtils.rotate(decodedBitmap, orientation);
            }

            bitmap = decodedBitmap;

            // Narrows the bitmap to at most the target width with an even width and the aspect
            // kept.
            if (downscale && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                int resultWidth = Math.min(bitmap.getWidth(), parentWidth);
                if (bitmap.getWidth() > resultWidth || bitmap.getWidth() % 2 != 0) {
                    // Example: 1333x1000 with target 1080 gives 1080x810 (1080*1000/1333); an odd
                    // 1079x720 below the target becomes 1078x720, since the height is computed
                    // from the unrounded width.
                    int w = resultWidth / 2 * 2;
                    int h = resultWidth * bitmap.getHeight() / bitmap.getWidth();
                    Bitmap nativeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(nativeBitmap);
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
                    bitmap.recycle();
                    bitmap = nativeBitmap;
                }
            }
        }

        return bitmap;
    }

    protected void decodeOrientation(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int orientation = ExifUtil.getOrientation(data);

        // An orientation that is a multiple of 180 keeps the JPEG's width and height; any other
        // swaps them, so a 4000x3000 JPEG tagged 90 gives imageWidth 3000 and imageHeight 4000.
        if (orientation % 180 == 0) {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }
    }




    public float getAspect() {
        return aspect;
    }

    public float getBlur() {
        return blur;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getCPUBeauty() {
        return facialShapeLevel.getBeautystrength();
    }

    public String getCurrStickerRs() {
        return currentStickerRes;
    }

    public float getEnlargeEyeStrength() {
        return enlargeEyeStrength;
    }

    public RectF getFaceRect() {
        // With an engine, the engine's current crop rect is returned instead of the cached field.
        if (engine != null) {
            return engine.getFilterCropRect();
        }
        return faceRect;
    }

    /**
     * Get the main render engine, or null if not ready.
     */
    public RenderEngine getMainEngine() {
        return engine;
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return facialShapeLevel;
    }

    public Filter getFilter() {
        return filter;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public float[] getParticles() {
        // Particles set through setParticles are returned as given; otherwise the engine's current
        // filter matrix is read, or null without an engine.
        if (particles != null) {
            return particles;
        }

        if (engine == null) {
            return null;
        }

        return engine.getFilterMatrix();
    }

    public float getRenderFps() {
        // Average frames per closed one-second window: windows of 28 and 32 frames give 30.0;
        // before any window closes it is 0.
        return fpsSampleCount == 0 ? 0.0f : (totalFrameCost * 1.0f / fpsSampleCount);
    }

    public float getSlimFaceStrength() {
        return slimFaceStrength;
    }


    public float getVignette() {
        return vignette;
    }


    public boolean isPreviewFlip() {
        return previewFlip;
    }


    public void releaseResources() {
        // The encoder and both bitmaps are released on the calling thread; beautifiedBitmap may be
        // the same object as originalBitmap, so the isRecycled check keeps a second recycle from
        // running.
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
            beautifiedBitmap.recycle();
            beautifiedBitmap = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        // quitSafely lets messages already due on the image thread finish before it stops.
        imageHandler.getLooper().quitSafely();

        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The crop utility holds GL resources, so it is destroyed on the GL thread.
                if (cropUtil != null) {
                    cropUtil.onDestroy();
                    cropUtil = null;
                }
            }
        });
    }

    public void releaseEngineAsync() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only the engine's components are cleared; the engine stays allocated until
                // onPause.
                if (engine != null) {
                    engine.clearComponents();
                }
            }
        });
    }

    /**
     * Apply pending face marks to engine
     */
    public void applyPendingMarks() {
        // Promotes the pending marks to current and pushes them into the engine's sticker data at
        // once, so stickers follow before the next frame.
        faceMarks1 = pendingFaceMarks1;
        faceMarks2 = pendingFaceMarks2;
        faceMarks3 = pendingFaceMarks3;
        faceMarks4 = pendingFaceMarks4;
        faceMarks5 = pendingFaceMarks5;
        faceEuler = pendingFaceEuler;

        if (engine != null) {
            engine.updateStickerData(faceMarks1, faceMarks2, faceMarks3, faceMarks4, faceMarks5, faceEuler, deviceRotation);
        }
        requestRender();
    }

    /**
     * Clears all face marks unless a capture is in progress.
     */
    public void clearFaceMarks() {
        // Ignored while capturing, so the frozen frame keeps its landmarks.
        if (captureInProgress) {
            return;
        }
        pendingFaceMarks1 = null;
        faceMarks1 = null;
        pendingFaceMarks2 = null;
        faceMarks2 = null;
        pendingFaceMarks3 = null;
        faceMarks3 = null;
        pendingFaceMarks4 = null;
        faceMarks4 = null;
        pendingFaceMarks5 = null;
        faceMarks5 = null;
        pendingFaceEuler = null;
        faceEuler = null;

        if (engine != null) {
            engine.updateStickerData(faceMarks1, faceMarks2, faceMarks3, faceMarks4, faceMarks5, faceEuler, deviceRotation);
        }
        requestRender();
    }

    public void resetFrameCounter() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only inside a capture: resetting the counter makes onDrawFrame add the watermark
                // again on the next frame when captureFlag is set.
                if (!captureInProgress) {
                    return;
                }
                frameCounter = 0;
            }
        });
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setBeautyStrength(float strength) {
        // The strength is also stored in facialShapeLevel, so applyEngineState re-sends it every
        // frame through applyBeautyLevel.
        float current = this.facialShapeLevel.getBeautystrength();
        int change = strength > current ? 1 : strength == current ? 0 : -1;
        this.facialShapeLevel.setBeautystrength(strength);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBeautyStrength(strength);
                }
            }
        });
    }

    public void setBgmVolume(float volume) {
        this.bgmVolume = volume;
        // Stored for applyEngineState, which sends it as the sticker fade; the immediate engine
        // call here runs on the caller's thread, not through queueEvent.
        if (engine != null) {
            engine.setStickerFade(this.bgmVolume);
        }
    }

    public void setBlur(float blur) {
        this.blur = blur;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    // Blur is forwarded to the engine's setBrightness, matching what
                    // applyEngineState sends for the blur field.
                    engine.setBrightness(blur);
                }
            }
        });
    }

    public void setBrightNess(float brightness) {
        this.brightness = brightness;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setExposure(brightness);
                }
            }
        });
    }

    public void setCollage(Collage collage) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The collage and the lazily created crop utility are both set on the GL thread,
                // where the VIDEO branch reads them.
                RenderSurface.this.collage = collage;
                if (RenderSurface.this.cropUtil == null) {
                    RenderSurface.this.cropUtil = new CropTextureUtil(RenderSurface.this.getContext());
                }
            }
        });
    }

    public void setColortemprature(float temp) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    // Forwards to engine.setContrast; like the other adjustment setters that only
                    // queue an engine call, the value is not kept in a field, so applyEngineState
                    // does not re-send it and a rebuilt engine starts without it.
                    engine.setContrast(temp);
                    requestRender();
                }
            }
        });
    }

    public void setComponents(ComponentType[] components, boolean hasComponents) {
        this.components = components;
        this.hasComponents = hasComponents;
    }

    public void setContrast(float contrast) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSaturation(contrast);
                    requestRender();
                }
            }
        });
    }

    public void setCPUBeauty(float strength) {
        // With a JPEG loaded, the image is decoded and run through the beauty pass again on the
        // image thread so the new strength shows.
        setBeautyStrength(strength);
        if (jpegBytes != null) {
            setImageAsync(jpegBytes);
        }
    }

    public void setDeviceRotation(int rotation) {
        this.deviceRotation = rotation;
    }

    public void setEditor(boolean editor) {
        this.editorMode = editor;
    }

    public void setEncoder(IEncodeInterface encoder) {
        this.encoder = encoder;
        // Gives the encoder this view so it can reach the GL thread.
        if (this.encoder != null) {
            this.encoder.setGLSurfaceView(this);
        }
    }

    public void setEnlargeEyeStrength(float enlargeEyeStrength) {
        this.enlargeEyeStrength = enlargeEyeStrength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setStickerScale(enlargeEyeStrength);
                }
            }
        });
    }

    public void setFaceDetectPrecisionType(PrecisionType type) {
        // Only restarts the FPS statistics on the next frame; the precision type is not stored.
        needsReset = true;
    }

    public synchronized void setFaceRect(RectF faceRect) {
        // Both the engine crop rect and the cached field are updated on the GL thread, so
        // getFaceRect can return the old rect until this runs.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setCropRect(faceRect);
                }
                RenderSurface.this.faceRect = faceRect;
            }
        });
    }

    public void setFacialShapeStrength(FacialShapeLevel shapeLevel) {
        // Copies the values into the existing facialShapeLevel, so getFacialShapeLevel callers see
        // the change and the caller's object is not kept.
        facialShapeLevel.set(shapeLevel);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.applyBeautyLevel(facialShapeLevel);
                }
            }
        });
    }

    public void setFilter(final Filter filter, int cube) {
        // A filter without both shaders is rejected and the previous filter and type stay in
        // effect.
        if (filter == null || filter.getFragmentShader() == null || filter.getVertextShader() == null) {
            return;
        }
        this.filter = filter;
        this.filterType = cube;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFilterWithStrength(filter, cube);
                    requestRender();
                }
            }
        });
    }

    public void setFilterStrength(float strength) {
        this.filterStrength = strength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFilterStrength(strength);
                }
                requestRender();
            }
        });
    }

    public void setFrameCaptureListener(FrameCaptureListener listener) {
        // Held weakly, so a listener with no other strong reference can be collected and then
        // receives no capture callbacks.
        frameCaptureListener = new WeakReference(listener);
    }

    public void setFrameSyncObj(Object syncObj) {
    }

    public void setGamma(float gamma) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setTemperature(gamma);
                    requestRender();
                }
            }
        });
    }

    public void setHighlight(float highlight) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setHueShift(highlight);
                    requestRender();
                }
            }
        });
    }

    /**
     * Beautifies the NV21 buffer in place on the caller's thread when beauty is on, then queues it
     * with all five landmark sets and Euler angles as the current and pending frame data.
     */
    public synchronized void setImage(byte[] data, int width, int height,
            float[][] facePoints, float[][] face66Points,
            float[][] face3DPoints, float[][] hahaFaceInfo,
            float[][] transMatrix, float[] euler) {
        // Beauty runs only above strength 0.01 with effects open and components present; otherwise
        // the buffer is queued unchanged.
        if (facialShapeLevel.getBeautystrength() > 0.01f && openEffect && hasComponents) {
            Rect faceRect = null;
            if (this.faceRect != null) {
                RectF cropRect = new RectF(this.faceRect);
                // Maps the normalized face rect into image pixels, for example (0.25, 0.25, 0.75,
                // 0.5) with no mirror, rotation 0 and a 1280x720 frame: centred to (-0.25, -0.25,
                // 0.25, 0), scaled to (-320, -180, 320, 0), moved to (320, 180, 960, 360).
                transformMatrix.reset();

                // 1. Translate to center
                transformMatrix.postTranslate(-0.5f, -0.5f);

                // 2. Mirror
                if (previewMirror) {
                    transformMatrix.postScale(-1, 1);
                }

                // 3. Rotate to correct orientation
                int rotation = imageRotation;
                // Rotating by 360 minus the image rotation undoes it; for rotation 0 this is a
                // full turn and changes nothing.
                transformMatrix.postRotate(360 - rotation);

                // 4. Scale to image size
                transformMatrix.postScale(width, height);

                // 5. Translate back to image center
                transformMatrix.postTranslate(width / 2.0f, height / 2.0f);

                // 6. Apply matrix to RectF (in place)
                transformMatrix.mapRect(cropRect);

                // 7. Convert to Rect for beautification
                faceRect = CommonUtil.RectFtoRect(cropRect);
            }

            LogUtil.startLogTime("dev beautifyNv21");

            if (openEffect) {
                // The strength becomes an integer percentage, so 0.5 is passed as 50; the face
                // rect stays null when no face rect has been set.
                BeautyReflectUtil.beautifyNv21(data, width, height, (int) (facialShapeLevel.getBeautystrength() * 100), faceRect);
            }
            LogUtil.stopLogTime("dev beautifyNv21");
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Frames arriving during a capture are dropped on the GL thread; the beauty pass
                // above has already run on them.
                if (captureInProgress) {
                    return;
                }
                currentYuv = data;
                imageWidth = width;
                imageHeight = height;

                pendingFaceMarks1 = facePoints;
                faceMarks1 = facePoints;

                pendingFaceMarks2 = face66Points;
                faceMarks2 = face66Points;

                pendingFaceMarks3 = face3DPoints;
                faceMarks3 = face3DPoints;

                pendingFaceMarks4 = hahaFaceInfo;
                faceMarks4 = hahaFaceInfo;

                pendingFaceMarks5 = transMatrix;
                faceMarks5 = transMatrix;

                pendingFaceEuler = euler;
                faceEuler = euler;

                // requestRender is issued while holding frameSyncObj when one is present.
                if (frameSyncObj != null) {
                    synchronized (frameSyncObj) {
                        requestRender();
                    }
                } else {
                    requestRender();
                }
            }
        });
    }

    public void setImageAsync(final byte[] data) {
        // Dimensions are read from the JPEG header on the caller's thread so they are ready before
        // the decode and beauty pass run on the image thread.
        decodeOrientation(data);
        imageHandler.post(new Runnable() {
            @Override
            public void run() {
                RenderSurface.this.setImage(data);
                RenderSurface.this.requestRender();
            }
        });
    }

    public synchronized void setImage(byte[] data, int width, int height,
            float[][] facePoints, float[][] face66Points) {
        // Unlike the longer overload, this runs on the caller's thread, sets only the current
        // marks and clears the other three landmark sets and the Euler angles.
        if (captureInProgress) {
            return;
        }
        currentYuv = data;
        imageWidth = width;
        imageHeight = height;
        faceMarks1 = facePoints;
        faceMarks2 = face66Points;
        faceMarks3 = null;
        faceEuler = null;
        faceMarks5 = null;
        faceMarks4 = null;
        requestRender();
    }

    public void setImageMarks(int width, int height,
            float[][] facePoints, float[][] face66Points,
            float[][] face3DPoints, float[][] hahaFaceInfo,
            float[][] transMatrix, float[] euler, int rotation) {
        // Writes both pending and current marks and pushes them to the engine immediately, on
        // whatever thread calls it; applyEngineState calls it on the GL thread for saved sticker
        // data.
        pendingFaceMarks1 = facePoints;
        faceMarks1 = facePoints;

        pendingFaceMarks2 = face66Points;
        faceMarks2 = face66Points;

        pendingFaceMarks3 = face3DPoints;
        faceMarks3 = face3DPoints;

        pendingFaceMarks4 = hahaFaceInfo;
        faceMarks4 = hahaFaceInfo;

        pendingFaceMarks5 = transMatrix;
        faceMarks5 = transMatrix;

        pendingFaceEuler = euler;
        faceEuler = euler;

        if (engine != null) {
            engine.updateStickerData(faceMarks1, faceMarks2, faceMarks3, faceMarks4, faceMarks5, faceEuler, deviceRotation);
        }
    }

    public void setInitEnableEffect(boolean enable) {
        // Takes effect in the next applyEngineState.
        this.initEnableEffect = enable;
    }

    public void setIsPreviewMirror(boolean isPreviewMirror) {
        this.previewMirror = isPreviewMirror;
    }

    public void setMaskMix(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setMaskBitmap(maskBitmap);
                }
            }
        });
    }

    public void setOnPreViewListener(OnPreviewListener listener) {
        this.previewListener = listener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        if (encoder != null) {
            encoder.setOnRecorderErrorListener(listener);
        }
    }

    public void setOpenEffect(boolean openEffect) {
        // The immediate setFlipInput runs on the caller's thread; applyEngineState re-sends the
        // value on the next frame, combined with initEnableEffect.
        this.openEffect = openEffect;
        if (engine != null) {
            engine.setFlipInput(openEffect);
        }
    }

    public void setOutputSize(int width, int height) {
        // Both values must be above zero to take effect; -1 or 0 keeps rendered sizes for the
        // encoder and for captureFrameToFile.
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setParticles(float[] particles) {
        this.particles = particles;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFilterMatrix(particles);
                }
            }
        });
    }

    public void setPicRotate(int picRotate) {
        this.picRotate = picRotate;
    }

    public void setPreviewMode(boolean preview) {
        this.previewMode = preview;
    }

    public synchronized void setPreviewSize(final int width, final int height) {
        // Queued so that the view size and image dimensions change together on the GL thread, and
        // skipped during a capture.
        android.util.Log.e(TAG, "setPreviewSize width=" + width + "--height=" + height);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (captureInProgress) {
                    return;
                }
                if (engine != null) {
                    engine.setViewSize(width, height);
                }
                // Stored so onSurfaceCreated can apply it to a new engine; the image size is set
                // as well, which applyViewport uses outside editor mode.
                previewWidth = width;
                previewHeight = height;
                imageWidth = width;
                imageHeight = height;
            }
        });
    }

    public void setRenderSurfaceListener(RenderSurfaceListener listener) {
        renderSurfaceListener = new WeakReference(listener);
    }

    public void setRotation(final int rotation, final boolean previewMirror, final boolean useDeviceRotation) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (captureInProgress) {
                    return;
                }
                // Ignored during a capture; the new orientation is read by applyEngineState on the
                // next frame.
                RenderSurface.this.imageRotation = rotation;
                RenderSurface.this.previewMirror = previewMirror;
                // The third argument is stored in previewFlip; the useDeviceRotation field is left
                // unchanged.
                RenderSurface.this.previewFlip = useDeviceRotation;
                // Dropping the frame and the first landmark set stops old-orientation data from
                // being uploaded until a new frame arrives.
                currentYuv = null;
                faceMarks1 = null;
            }
        });
    }

    public void setSaturation(float saturation) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    // Forwards to engine.setColorAdjust and redraws; the value is not cached.
                    engine.setColorAdjust(saturation);
                    requestRender();
                }
            }
        });
    }

    public void setShadow(float shadow) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSharpness(shadow);
                    requestRender();
                }
            }
        });
    }

    public void setSharpness(float sharpness) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setHighlight(sharpness);
                    requestRender();
                }
            }
        });
    }

    public void setSlimFaceStrength(float slimFaceStrength) {
        this.slimFaceStrength = slimFaceStrength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setStickerAlpha(slimFaceStrength);
                }
            }
        });
    }

    public void setSticker(String resPath, StickerCallback callback) {
        // Stored for applyEngineState, which re-sends this sticker and callback every frame unless
        // saved sticker data overrides it.
        currentStickerRes = resPath;
        stickerCallback = callback;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setStickerData(resPath, callback);
                }
            }
        });
        // The redraw is requested outside the queued event, so it may run before the engine has
        // the new sticker.
        requestRender();
    }

    public void setStickerSaveInfo(StickerSaveInfo info) {
        this.stickerSaveInfo = info;
    }

    public void setUseDeviceRotation(boolean value) {
        this.useDeviceRotation = value;
    }

    public void setVideoFPS(int fps) {
        this.videoFps = fps;
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack videoRecorderCallBack) {
        if (encoder != null) {
            encoder.setVideoRecorderCallBack(videoRecorderCallBack);
        }
    }

    public void setViewPort(final Quad quad) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Assigned on the GL thread, where onDrawFrame reads it.
                viewport = quad;
            }
        });
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBrightnessContrast(vignette);
                }
            }
        });
    }

    public void setWaterMark(Watermark waterMark) {
        // The encoder gets the watermark too; the field is read by captures and by onDrawFrame's
        // capture step.
        this.watermark = waterMark;
        if (encoder != null) {
            encoder.setWaterMark(waterMark);
        }
    }


    public void setWhiteStrength(float strength) {
        float current = this.facialShapeLevel.getWhitestrength();
        int change = strength > current ? 1 : strength == current ? 0 : -1;
        // The white strength is cached in facialShapeLevel and forwarded to
        // engine.setBeautySmooth.
        this.facialShapeLevel.setWhitestrength(strength);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBeautySmooth(strength);
                }
            }
        });
    }

    public void setWhiteblance(float whiteblance) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setVignette(whiteblance);
                    requestRender();
                }
            }
        });
    }

    /**
     * Sets JPEG data and loads it into the engine, beautified when beauty is enabled.
     */
    public synchronized void setImage(byte[] data) {
        // Loads a JPEG: the beauty path decodes and beautifies a new bitmap each call, and the
        // plain path decodes once and reuses the cached original.
        byte[] oldData = jpegBytes;
        this.jpegBytes = data;
        // A different array invalidates the cached decode; the same array keeps it.
        if (oldData != data) {
            originalBitmap = null;
        }
        // Without an engine only the bytes are stored; onSurfaceCreated decodes and loads them
        // once the surface exists.
        if (engine == null) return;

        // Beauty path: decoding and beautifying happen on the calling thread, normally the image
        // thread, and only the texture upload is queued to the GL thread.
        if (facialShapeLevel.getBeautystrength() > 0.01f && openEffect && hasComponents) {
            LogUtil.startLogTime("dev beautifyJpeg");
            beautifiedBitmap = decodeCurrentBitmap(true);
            BeautyReflectUtil.beautifyBitmap(beautifiedBitmap, (int) (facialShapeLevel.getBeautystrength() * 100));
            // With no face rect yet, the one found by the beauty pass is normalized: (270, 200,
            // 810, 740) in a 1080x1440 bitmap becomes (0.25, 0.139, 0.75, 0.514), then set through
            // setFaceRect.
            if (faceRect == null) {
                Rect bitmapFaceRect = BeautyReflectUtil.beautifyGetFaceRect();
                if (bitmapFaceRect != null && beautifiedBitmap != null) {
                    int bitmapW = beautifiedBitmap.getWidth();
                    int bitmapH = beautifiedBitmap.getHeight();
                    RectF normalizedRect = new RectF(bitmapFaceRect);
                    normalizedRect.left /= bitmapW;
                    normalizedRect.right /= bitmapW;
                    normalizedRect.top /= bitmapH;
                    normalizedRect.bottom /= bitmapH;
                    setFaceRect(normalizedRect);
                }
            }
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The engine is read once into a local because onPause can null the field
                    // between the check and the use.
                    RenderEngine eng = engine;
                    if (eng == null) return;
                    eng.loadSourceBitmap(beautifiedBitmap);
                }
            });
        } else {
            // Once decoded, the original is cached and reused by later calls with the same JPEG.
            if (originalBitmap == null) {
                // Reached when beauty is off, effects are closed or components are absent.
                originalBitmap = decodeCurrentBitmap(true);
            }
            // With beauty low or effects closed, the original also serves as the processed bitmap;
            // when only components are missing, beautifiedBitmap keeps its previous value.
            if (facialShapeLevel.getBeautystrength() < 0.01f || !openEffect) {
                beautifiedBitmap = originalBitmap;
            }
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    RenderEngine eng = engine;
                    if (eng == null) return;
                    eng.loadSourceBitmap(originalBitmap);
                    requestRender();
                }
            });
        }
    }

    /**
     * Clear image data. Re-render will show black background.
     */
    public void clearImage() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Ignored during a capture; otherwise the frame goes and the engine gets empty
                // face data.
                if (captureInProgress) {
                    return;
                }
                currentYuv = null;
                if (engine != null) {
                    // Pass empty face data to clear render
                    engine.updateFaceData(null, 0, 0, null, null, null, null, null, null, 0);
                }
            }
        });
    }

    public void startRecording(final String path) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Recording is switched on before the encoder starts, and the frame is not
                // requested here, so encoding begins with the next drawn frame.
                renderType = TYPE.VIDEO;
                recording = true;
                if (encoder != null) {
                    encoder.startRecord(RenderSurface.this.getContext(), path, imageRotation);
                }
            }
        });
    }

    public void startVideoRecording() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Sets VIDEO with recording off, so on the frame it requests, onDrawFrame takes
                // the else branch and stops the encoder.
                renderType = TYPE.VIDEO;
                recording = false;
                requestRender();
            }
        });
    }

    /**
     * Requests a picture on the next rendered frame, saved to path.
     */
    public void takePicture(String path) {
        // Set on the caller's thread; renderType is volatile so the GL thread sees PIC on the next
        // frame, which saves it.
        pendingSavePath = path;
        recording = false;
        renderType = TYPE.PIC;
        requestRender();
    }

    // ===== Capture flow (ImageCapture) =====

    /**
     * Begin capture flow: set captureFlag, set render loop state, mark capture in progress.
     */
    public void beginCapture(boolean flag, boolean enableRenderLoop) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // A second beginCapture while one is running is ignored, so captureFlag and
                // renderLoopEnabled keep the first call's values.
                if (captureInProgress) {
                    return;
                }
                synchronized (this) {
                    captureInProgress = true;
                    captureFlag = flag;
                    renderLoopEnabled = enableRenderLoop;
                    frameCounter = 0;
                    requestRender();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                                frameCaptureListener.get().onCaptureStart();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * End capture flow: clear flags.
     */
    public void endCapture() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Clears the capture state and takes the watermark off the engine on the GL
                    // thread, then notifies the listener on the main thread.
                    captureInProgress = false;
                    captureFlag = false;
                    frameCounter = 0;
                    if (engine != null) {
                        engine.removeWatermark();
                    }
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                                frameCaptureListener.get().onCaptureEnd();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Captures a frame to file with the watermark applied.
     */
    public void saveFrame(final String path, final int rotate) {
        // Renders with the watermark included.
        saveFrame(path, rotate, true);
    }

    /**
     * Capture a frame to file with control over rotation and watermark.
     *
     * @param path          file path to save
     * @param rotate        rotation angle for the rotate component
     * @param withWatermark whether to add the watermark for this capture
     */
    public void saveFrame(final String path, final int rotate, final boolean withWatermark) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only valid inside a beginCapture/endCapture session with an engine; otherwise
                // nothing is saved and the listener is not called.
                if (!captureInProgress) {
                    return;
                }
                if (engine == null) {
                    return;
                }

                // Add watermark via engine
                if (withWatermark) {
                    // With withWatermark set but no watermark configured, the engine keeps
                    // whatever watermark state it had.
                    if (watermark != null) {
                        engine.addWatermark(watermark);
                    }
                } else {
                    engine.removeWatermark();
                }

                // Set up rotation component
                BaseComponent rotateComp = null;
                // A rotate component is added only for angles that are not multiples of 360; if
                // the copy layer orders before it, the two are swapped so the rotation applies
                // first, and the copy layer is enabled.
                if (rotate % 360 != 0) {
                    rotateComp = engine.addRotateComponent(rotate);
                    if (copyLayer != null) {
                        if (rotateComp != null && copyLayer.getOrder() < rotateComp.getOrder()) {
                            engine.swapComponents(rotateComp, copyLayer);
                        }
                        copyLayer.setEnabled(true);
                    }
                }

                // With the render loop off, onDrawFrame skipped updateRotation, so the copy layer
                // is set up here before rendering.
                if (!renderLoopEnabled) {
                    updateRotation();
                }

                // Render frame and capture
                Texture savedTexture = engine.renderFrame(false);

                if (savedTexture != null) {
                    // The texture is drawn through an empty filter into an FBO of the same size so
                    // glReadPixels can read it from the bound framebuffer.
                    FilterRenderer filterRenderer = new FilterRenderer(FilterUtil.getEmptyFilter());
                    FBO frameBuffer = new FBO();
                    frameBuffer.initFBO();
                    frameBuffer.setTexSize(savedTexture.getWidth(), savedTexture.getHeight());
                    frameBuffer.bindFrameBuffer();
                    filterRenderer.setTexture(savedTexture);
                    filterRenderer.draw();

                    // The FBO is unbound and the temporary renderer freed only after the pixels
                    // are written.
                    ShaderUtil.glReadPixelsToFile(null, savedTexture.getWidth(), savedTexture.getHeight(), path);
                    ShaderUtil.checkGlError("glReadPixelsToFile");

                    frameBuffer.unbindFrameBuffer();
                    frameBuffer.uninitFBO();
                    filterRenderer.recycle();
                }

                // After the capture, the rotate component is passed to addComponent again, and the
                // copy layer and watermark are removed from the engine.
                if (rotateComp != null) {
                    engine.addComponent(rotateComp);
                }
                engine.removeCopyLayer(copyLayer);
                engine.removeWatermark();

                mainHandler.post(new Runnable() {
                    public void run() {
                        if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                            // The path is reported when a texture was rendered, null otherwise;
                            // the result of the file write is not checked.
                            frameCaptureListener.get().onFrameCaptured(savedTexture == null ? null : path);
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders the given frame off-screen and saves it to a temporary file on the GL thread.
     */
    public void captureFrameToFile(final byte[] data, final int width, final int height,
            final boolean shouldUseCopyLayer,
            final float[][] facePoints1, final float[][] facePoints2,
            final float[][] facePoints3, final float[][] facePoints4,
            final float[] euler,
            final SaveCallback callback,
            final int rotatePicSave) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Renders the given frame off-screen at its own size, restoring the sticker
                // placement recorded before the face data changes.
                if (engine == null) return;

                // Sticker points are saved first because setViewSize and updateFaceData can
                // recompute them.
                int[][] lastFaceRect = engine.getStickerPoints();
                engine.setViewSize(width, height);
                // The face arguments mix the passed sets with the current faceMarks2 field, which
                // takes the second landmark slot.
                engine.updateFaceData(data, width, height, facePoints1, faceMarks2, facePoints2, facePoints3, facePoints4, euler, deviceRotation);
                if (lastFaceRect != null) {
                    engine.setStickerPoints(lastFaceRect);
                }
                engine.setOrientation(imageRotation, previewMirror);
                engine.setRotation(deviceRotation);

                BaseComponent rotateComp = null;
                // Save-time rotation follows the same multiple-of-360 rule as saveFrame.
                if (rotatePicSave % 360 != 0) {
                    rotateComp = engine.addRotateComponent(rotatePicSave);
                }
                // The copy layer is added only for this render and removed right after it.
                CopyLayerComponent usedCopyLayer = engine.addCopyLayer(shouldUseCopyLayer);

                GLES20.glViewport(0, 0, getWidth(), getHeight());
                Texture texture = engine.renderToTexture();

                // All components are cleared after the render; only the rotate component is added
                // back.
                engine.clearComponents();
                if (rotateComp != null) {
                    engine.addComponent(rotateComp);
                }
                engine.removeCopyLayer(usedCopyLayer);

                String path = BZFileUtil.createTmpPicPath(getContext());
                // With no temporary path or no texture, the callback gets null and nothing else
                // runs.
                if (TextUtils.isEmpty(path) || texture == null) {
                    if (callback != null) callback.onSaved(null);
                    return;
                }

                // Composite the watermark into a new FBO
                WatermarkRenderer watermarkDrawer = null;
                FBO watermarkFBO = null;
                // With a watermark set, it is drawn over the texture into a new FBO whose texture
                // replaces the rendered one for saving.
                if (watermark != null) {
                    Bitmap watermarkBmp = watermark.getImage(getContext().getResources());
                    watermarkDrawer = new WatermarkRenderer();
                    watermarkDrawer.setWatermarkBitmap(watermarkBmp);
                    int w = texture.getWidth(), h = texture.getHeight();
                    watermarkDrawer.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(
                            getContext().getResources(), watermark, new Rect(0, 0, w, h)));
                    watermarkFBO = new FBO();
                    watermarkFBO.initFBO();
                    watermarkFBO.setTexSize(texture.getWidth(), texture.getHeight());
                    watermarkFBO.bindFrameBuffer();
                    watermarkDrawer.setTexture(texture);
                    watermarkDrawer.draw();
                    watermarkFBO.unbindFrameBuffer();
                    texture = watermarkFBO.getTexture();
                }

                int saveW = texture.getWidth();
                int saveH = texture.getHeight();
                if (textureSaver != null) {
                    textureSaver.recycle();
                }
                // A positive output size from setOutputSize overrides the texture size for the
                // saved image.
                if (outputWidth > 0 && outputHeight > 0) {
                    saveW = outputWidth;
                    saveH = outputHeight;
                }
                textureSaver = new TextureImageSaverGlReadPixels(saveW, saveH);
                textureSaver.bindTexture(texture);
                // The callback gets the path only when readPixelsToFile returns 1, and it runs on
                // the GL thread.
                int ret = textureSaver.readPixelsToFile(path);
                textureSaver.recycle();
                textureSaver = null;

                if (callback != null) {
                    callback.onSaved(ret == 1 ? path : null);
                }
                // Watermark resources are freed after the callback, so the FBO texture stays valid
                // during the save.
                if (watermarkDrawer != null) watermarkDrawer.recycle();
                if (watermarkFBO != null) watermarkFBO.uninitFBO();
            }
        });
    }

    public void captureFrameToBitmap(final byte[] data, final int width, final int height,
            final boolean shouldUseCopyLayer,
            final float[][] facePoints1, final float[][] facePoints2,
            final float[][] facePoints3, final float[][] facePoints4,
            final float[] euler,
            final Bitmap bmp,
            final BitmapCallback callback,
            final int rotatePicSave) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Same render setup as captureFrameToFile, but the result is read into the
                // caller's bitmap at that bitmap's size with no watermark.
                if (engine == null) return;

                int[][] lastFaceRect = engine.getStickerPoints();
                engine.setViewSize(width, height);
                engine.updateFaceData(data, width, height, facePoints1, faceMarks2, facePoints2, facePoints3, facePoints4, euler, deviceRotation);
                if (lastFaceRect != null) {
                    engine.setStickerPoints(lastFaceRect);
                }
                engine.setOrientation(imageRotation, previewMirror);
                engine.setRotation(deviceRotation);

                BaseComponent rotateComp = null;
                if (rotatePicSave % 360 != 0) {
                    rotateComp = engine.addRotateComponent(rotatePicSave);
                }
                CopyLayerComponent usedCopyLayer = engine.addCopyLayer(shouldUseCopyLayer);

                GLES20.glViewport(0, 0, getWidth(), getHeight());
                Texture texture = engine.renderToTexture();

                engine.clearComponents();
                if (rotateComp != null) {
                    engine.addComponent(rotateComp);
                }
                engine.removeCopyLayer(usedCopyLayer);

                // The FBO takes the target bitmap's size, so the texture is scaled into it when
                // the sizes differ.
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                FilterRenderer filterRenderer = new FilterRenderer(FilterUtil.getEmptyFilter());

                FBO frameBuffer = new FBO();
                frameBuffer.initFBO();
                frameBuffer.setTexSize(w, h);
                frameBuffer.bindFrameBuffer();
                filterRenderer.setTexture(texture);
                filterRenderer.draw();

                // glReadPixels fills the given bitmap from the bound FBO.
                ShaderUtil.glReadPixelsToBitmap(bmp);
                ShaderUtil.checkGlError("glReadPixelsToBitmap");

                // The callback runs on the GL thread with the FBO still bound, before it is
                // released.
                if (callback != null) {
                    callback.onBitmap(bmp);
                }

                frameBuffer.unbindFrameBuffer();
                frameBuffer.uninitFBO();
                filterRenderer.recycle();
            }
        });
    }

    /** Saves the rendered picture, with watermark if set, to the pending save path. */
    private void saveWatermarkedPicture(Texture screenTexture) {
        // Only acts for a PIC frame with a non-empty save path and a texture; otherwise the path
        // stays pending.
        if (renderType != TYPE.PIC || TextUtils.isEmpty(pendingSavePath) || screenTexture == null) {
            return;
        }

        // Create watermark drawer if watermark exists
        WatermarkRenderer watermarkDrawer = null;
        FBO watermarkFbo = null;
        Texture finalTexture = screenTexture;

        // Without a watermark the screen texture is saved directly.
        if (watermark != null) {
            Bitmap watermarkBitmap = watermark.getImage(getContext().getResources());
            watermarkDrawer = new WatermarkRenderer();
            watermarkDrawer.setWatermarkBitmap(watermarkBitmap);

            int texWidth = screenTexture.getWidth();
            int texHeight = screenTexture.getHeight();
            watermarkDrawer.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(
                    getContext().getResources(), watermark,
                    new android.graphics.Rect(0, 0, texWidth, texHeight)));

            // Render watermark to FBO
            watermarkFbo = new FBO();
            watermarkFbo.initFBO();
            watermarkFbo.setTexSize(screenTexture.getWidth(), screenTexture.getHeight());

            watermarkFbo.bindFrameBuffer();
            watermarkDrawer.setTexture(screenTexture);
            watermarkDrawer.draw();
            watermarkFbo.unbindFrameBuffer();

            finalTexture = watermarkFbo.getTexture();
        }

        // Reads back at the last rendered size; setOutputSize does not change the saved size here.
        int readbackW = outWidth;
        int readbackH = outHeight;

        if (textureSaver != null) {
            textureSaver.recycle();
        }
        textureSaver = new TextureImageSaverGlReadPixels(readbackW, readbackH);
        textureSaver.bindTexture(finalTexture);
        int ret = textureSaver.readPixelsToFile(pendingSavePath);
        textureSaver.recycle();
        textureSaver = null;

        // The listener gets the path only when the write returned 1, otherwise null.
        if (pictureListener != null) {
            pictureListener.onPictureSaved(ret == 1 ? pendingSavePath : null);
        }

        if (watermarkDrawer != null) {
            watermarkDrawer.recycle();
        }
        if (watermarkFbo != null) {
            watermarkFbo.uninitFBO();
        }

        // Clearing the path means a later PIC frame without a new takePicture saves nothing.
        pendingSavePath = null;
    }

    /**
     * Renders the source bitmap through the engine into the target bitmap,
     * blocking until the GL thread has finished.
     */
    public void renderToBitmap(Bitmap source, Bitmap target) {
        // Beauty is reset and put in editor mode before the render; the method must run off the GL
        // thread, since it waits for a runnable only the GL thread executes.
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);
        // Blocks the caller until onSurfaceCreated has signalled that the surface exists.
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A one-element array lets the GL-side runnable set the flag the caller waits on.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The waiter is released even without an engine, leaving the target bitmap
                // unchanged.
                if (engine == null) {
                    synchronized (recordLock) {
                        done[0] = true;
                        recordLock.notify();
                    }
                    return;
                }
                RenderEngine mainEngine = getMainEngine();
                mainEngine.loadSourceBitmap(source);
                mainEngine.renderFrame(true);
                mainEngine.readbackFiltered(target);
                synchronized (recordLock) {
                    done[0] = true;
                    recordLock.notify();
                }
            }
        });
        try {
            synchronized (recordLock) {
                // Waiting in a loop on the flag covers a notify that happens before the caller
                // starts waiting and wakeups that arrive before the flag is set.
                while (!done[0]) {
                    recordLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
