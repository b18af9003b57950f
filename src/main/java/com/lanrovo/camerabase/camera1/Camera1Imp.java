/*
 * Runs the legacy android.hardware.Camera API behind the CameraController contract. A background
 * CameraOpenThread opens the device and picks the preview size, picture size, focus mode and
 * display orientation. It then sends message 2 to a main-looper handler, which starts the preview.
 * Each frame reaches onPreviewFrame, is center-cropped to a view port when the preview ratio
 * differs, goes to the FrameCallback, and its buffer is handed back to the camera. cameraLock
 * keeps an open from overlapping a restart, previewLock guards preview start, stop and first-frame
 * state, and previewReady stops startPreview from running twice. Focus, flash, face detection and
 * capture act on the open camera proxy, and several controller options have no effect here.
 */
package com.lanrovo.camerabase.camera1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.lanrovo.camerabase.util.CameraAccessUtil;
import com.lanrovo.camerabase.util.PictureSizeChecker;
import com.lanrovo.camerabase.util.PreviewSizeConfig;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance is its own preview, autofocus and JPEG picture callback, so frames, focus results
 * and captured data all come back into this object.
 */
public class Camera1Imp extends CameraController implements Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.PictureCallback {
    private static final String TAG = Camera1Imp.class.getSimpleName();
    /**
     * Set only by the open thread after its parameters are applied, and cleared by stopCamera or a
     * failed open. Many methods treat null as "not open" and return early.
     */
    private volatile CameraWrapper.CameraProxy camera = null;
    /**
     * Non-null while an open is in flight, and openCamera refuses to start a second one then. It
     * is cleared in the thread's finally block and again by the handler on messages 2 and 3.
     */
    private volatile CameraOpenThread openThread = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * The open thread holds this for its whole run. reStartCamera holds it while calling
     * openCamera, so the new thread's run blocks until that call has returned.
     */
    private Lock cameraLock = new ReentrantLock();
    /**
     * True when startPreview chose the one-shot callback path. onPreviewFrame then re-arms the
     * one-shot callback instead of returning a buffer.
     */
    private boolean usePreviewCallback = false;
    /**
     * Fixed at construction. When true, and not in one-shot mode, onPreviewFrame queues the next
     * array from previewBuffers instead of handing back the frame it just received.
     */
    private boolean useCallbackBuffers = false;
    /**
     * Three arrays of width*height*3/2 bytes, the size of a YUV 4:2:0 frame at the chosen preview
     * size.
     */
    byte[][] previewBuffers = null;
    /**
     * Three arrays sized for the view port. bufferIndex rotates through them so consecutive
     * cropped frames are written to different arrays.
     */
    byte[][] cropBuffers = null;
    /**
     * Incremented once per delivered frame and reduced modulo the array count before each use.
     * Cropping and queueNextBuffer share it.
     */
    int bufferIndex = 0;
    /**
     * Read once in the constructor. startPreview does nothing while either dimension is zero, and
     * the preview size choice for non-picture sessions uses their ratio.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Crop target recomputed by calcViewPort. When it equals the preview size, frames pass through
     * uncropped.
     */
    private int viewWidth = 1280;
    private int viewHeight = 720;
    /**
     * Serializes startPreview, stopPreview and the first-frame check in onPreviewFrame, so
     * mPreviewStart and previewReady change together.
     */
    private Object previewLock = new Object();
    /**
     * Set once startPreview has started the camera, and cleared by stopPreview and startSnapshot.
     * While it is true, a posted startPreview returns at once.
     */
    private volatile boolean previewReady = false;
    /**
     * Created lazily as a single area with weight 1 and mutated in place on every setFocusArea
     * call.
     */
    List<Camera.Area> focusAreas = null;

    private Context context;
    private int pictureSizeHint;
    /**
     * Main-looper handler. Message 2, sent after a successful open, starts the preview, and
     * message 3, sent on failure, only logs; both clear openThread. Posted runnables here deliver
     * callbacks on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    startPreview();
                    openThread = null;
                    break;
                case 3:
                    Log.d(TAG, "camera open fail");
                    openThread = null;
                    break;
            }
            return false;
        }
    });
    /**
     * Counts frames within a window of at least one second for the rate logged in onPreviewFrame.
     */
    private int frameCount = 0;
    private long lastFpsTime = 0;

    /**
     * The context must be an Activity because openCamera casts it. The screen size is read here
     * and the picture size hint is stored.
     */
    public Camera1Imp(Context context, CameraCallback cameraCallback, FrameCallback frameCallback, boolean useCallbackBuffers, int pictureSizeHint) {
        super(cameraCallback, frameCallback);
        this.context = context;
        this.useCallbackBuffers = useCallbackBuffers;
        initScreenSize();
        this.pictureSizeHint = pictureSizeHint;
    }

    /**
     * Returns without effect when the access check fails, an open is already in flight or a camera
     * is already open. Otherwise it records the session type that choosePreviewSize reads, then
     * starts the asynchronous open.
     */
    @Override
    public void openCamera(SessionType sessionType) {
        if (!CameraAccessUtil.canOpenCamera((Activity) context)) {
            return;
        }

        if (openThread != null || camera != null) {
            return;
        }

        Log.d(TAG, "openCamera 1");
        mSessionType = sessionType;
        openThread = new CameraOpenThread();
        openThread.start();
    }

    /**
     * Blocks the caller until an in-flight open thread finishes, so the camera field has its final
     * value before closeCamera releases it.
     */
    public void waitForOpenThread() {
        if (openThread != null && openThread.isAlive()) {
            ThreadUtil.joinThreadSilently(openThread);
        }
    }

    /**
     * Clears pending focus-reset and preview-start work, cancels any in-flight open, releases the
     * camera, then opens again. The reopen uses the current mCameraId, which switchCamera changes
     * through setFacing before calling this.
     */
    @Override
    public void reStartCamera() {
        Log.d(TAG, "reStartCamera 1");
        if (handler != null) {
            handler.removeCallbacks(focusResetTask);
            handler.removeMessages(2);
            handler.removeMessages(1);
        }

        // cancel only raises a flag that the thread checks after opening. Dropping the reference
        // here lets openCamera start a fresh thread immediately.
        if (openThread != null) {
            openThread.cancel();
            openThread = null;
        }

        stopCamera();
        try {
            cameraLock.lock();
            openCamera(mSessionType);
        } finally {
            cameraLock.unlock();
        }
    }

    /**
     * Detaches the buffered preview callback, stops the preview and releases the device through
     * CameraHolder. The finally block clears the field even if a step throws, so a later
     * openCamera is not blocked by a stale proxy.
     */
    public void stopCamera() {
        Log.d(TAG, "stopCamera start mCameraDevice=" + camera);
        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
                stopPreview();
                CameraHolder.getInstance().release();
                // Dropped so calcViewPort allocates new crop arrays for the next session's view
                // port.
                cropBuffers = null;
                Log.d(TAG, "stopCamera finish");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                camera = null;
            }
        }
    }

    @Override
    public void setAudio(Audio audio) {
        mAudio = audio;
    }

    @Override
    public void setHdr(Hdr hdr) {
        //camera1.0无效
    }

    @Override
    public void setPlaySounds(boolean k) {
        //camera1.0无效
    }

    /**
     * The mode is stored even when no camera is open, and startPreview applies mFlash then. With a
     * camera open it is applied at once through applyFlash.
     */
    @Override
    public void setFlash(Flash flash) {
        if (mFlash != flash) {
            mFlash = flash;
            if (camera != null) {
                applyFlash(camera.getParameters(), mFlash);
            }
        }

    }

    /**
     * The holder is kept for startPreview, which attaches it again, so calling this before the
     * camera opens still takes effect.
     */
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (camera != null) {
            camera.setPreviewDisplay(surfaceHolder);
        }
    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {
        /*camera1.0无效*/
    }

    @Override
    public void setZoom(float zoom, PointF[] points, boolean stopAnimation) {
        /*camera1.0无效*/
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {
        /*camera1.0无效*/
    }

    /**
     * The real work is posted to the main thread and checks its preconditions under previewLock.
     * Any early return leaves previewReady false, so a later call can try again, for example after
     * the open thread sends message 2.
     */
    @Override
    public void startPreview() {
        handler.post(new Runnable() {
            public void run() {
                synchronized (previewLock) {
                    if (surfaceHolder == null || camera == null || previewReady) {
                        return;
                    }

                    if (screenWidth == 0 || screenHeight == 0) {
                        return;
                    }

                    Log.d(TAG, "startPreview 111");

                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters == null) {
                        return;
                    }

                    camera.setPreviewDisplay(surfaceHolder);
                    if ("continuous-picture".equals(parameters.getFocusMode())
                            || "auto".equals(parameters.getFocusMode())) {
                        camera.cancelAutoFocus();
                    }

                    // Must run before the callback is registered, because onPreviewFrame reads
                    // viewWidth, viewHeight and cropBuffers to decide whether and where to crop.
                    calcViewPort();

                    applyFlash(parameters, mFlash);

                    // When isHuawei() matches Build.BRAND, a one-shot callback is used and no
                    // buffers are allocated, and each frame re-arms it. On other devices three
                    // buffers are allocated and the buffered callback is registered.
                    if (isHuawei()) {
                        usePreviewCallback = true;
                        camera.setOneShotPreviewCallback(Camera1Imp.this);
                    } else {
                        usePreviewCallback = false;
                        allocatePreviewBuffers();
                        camera.setPreviewCallbackWithBuffer(Camera1Imp.this);
                    }

                    // onPreviewStarting is sent before the hardware starts. Setting STATE_IDLE
                    // afterwards is what lets onPreviewFrame raise onFirstPreviewFrame.
                    if (mCameraCallbacks != null) mCameraCallbacks.onPreviewStarting();
                    camera.startPreview();
                    mCameraState = CameraState.STATE_IDLE;

                    Log.d(TAG, "startPreview 222");
                    previewReady = true;
                }
            }
        });
    }

    /**
     * cancelAutoFocus is skipped once the preview is already stopped, and its exceptions are only
     * logged. Clearing mPreviewStart makes the first frame of the next preview trigger
     * onFirstPreviewFrame again.
     */
    @Override
    public void stopPreview() {
        synchronized (previewLock) {
            if (camera != null) {
                try {
                    if (mCameraState != CameraState.STATE_PREVIEW_STOPPED) {
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                camera.stopPreview();
                mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            }
            mPreviewStart = false;
            previewReady = false;

            if (mCameraCallbacks != null) {
                mCameraCallbacks.onPreviewStopped();
            }
        }
    }

    /**
     * Does nothing with fewer than two cameras. mIsSwitching stays true until the first frame
     * after the reopen, and setFocusArea ignores requests until then.
     */
    @Override
    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        mIsSwitching = true;
        if (mFacing == Facing.BACK) {
            setFacing(Facing.FRONT);
        } else {
            setFacing(Facing.BACK);
        }

        reStartCamera();
    }

    @Override
    public boolean isSwitchingCamera() {
        return mIsSwitching;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Logs how many frames arrived in each window of at least 1000 ms, then resets both
        // counters so the next frame starts a new window.
        if (lastFpsTime == 0l) {
            lastFpsTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastFpsTime >= 1000) {
            Log.e("Camera1Impl", "onPreviewFrame costTime: " + frameCount + " t/s");
            frameCount = 0;
            lastFpsTime = 0l;
        }
        frameCount++;

        if (mPreviewStart) {
            // Crops only when the view port differs from the preview and all four sizes are
            // positive. For example, a 1280x960 preview with a 16:9 ratio gets a 1280x720 view
            // port from calcViewPort, taken at offset x=(1280-1280)/2=0, y=(960-720)/2=120.
            if ((mPreviewWidth != viewWidth || mPreviewHeight != viewHeight) && mPreviewHeight > 0 && mPreviewWidth > 0 && viewWidth > 0 && viewHeight > 0) {
                byte[][] buffers = cropBuffers;
                if (buffers != null) {
                    // The modulo keeps the ever-growing bufferIndex within the three crop arrays.
                    bufferIndex = bufferIndex % buffers.length;

                    // crop the centre of the frame to the view port size
                    byte[] cropData = buffers[bufferIndex];
                    TextureUtil.cropYUV(data, cropData, mPreviewWidth, mPreviewHeight, (mPreviewWidth - viewWidth) / 2, (mPreviewHeight - viewHeight) / 2,
                            viewWidth, viewHeight);

                    if (mFrameCallback != null) {
                        mFrameCallback.onPreviewFrame(cropData, viewWidth, viewHeight);
                    }
                }
            } else {
                if (mFrameCallback != null) {
                    mFrameCallback.onPreviewFrame(data, mPreviewWidth, mPreviewHeight);
                }
            }

        }
        // Advances for every frame, including frames that arrive before mPreviewStart is set.
        bufferIndex++;
        if (this.camera != null) {
            // Keeps frames coming in the mode chosen by startPreview: re-arm the one-shot
            // callback, queue the next pre-allocated array, or hand the delivered array back.
            if (usePreviewCallback) {
                this.camera.setOneShotPreviewCallback(this);
            } else if (useCallbackBuffers) {
                queueNextBuffer();
            } else {
                // Here camera is the method parameter, the platform Camera that delivered the
                // frame, not the proxy field.
                if (data != null && camera != null) {
                    camera.addCallbackBuffer(data);
                }
            }
        }

        // Runs once per preview start, only after startPreview has set STATE_IDLE. It also ends a
        // camera switch, and the listener is called later on the main thread.
        synchronized (previewLock) {
            if (!mPreviewStart && mCameraCallbacks != null && mCameraState == CameraState.STATE_IDLE) {
                mPreviewStart = true;
                mIsSwitching = false;
                handler.post(new Runnable() {
                    public void run() {
                        mCameraCallbacks.onFirstPreviewFrame();
                    }
                });
            }
        }

    }

    /**
     * Each array holds width*height*3/2 bytes; for example, 1280x720 gives 1382400. Only the first
     * array is queued here, and onPreviewFrame queues later ones through queueNextBuffer or by
     * returning the delivered array.
     */
    private void allocatePreviewBuffers() {
        previewBuffers = new byte[3][];
        previewBuffers[0] = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
        previewBuffers[1] = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
        previewBuffers[2] = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
        camera.addCallbackBuffer(previewBuffers[0]);
    }

    /**
     * Reallocates only when there are no arrays or their length no longer matches the view port.
     * For example, 1280x720 needs 1382400 bytes each.
     */
    private void allocateCropBuffers() {
        if (cropBuffers == null || (cropBuffers != null && cropBuffers[0].length != viewWidth * viewHeight * 3 / 2)) {
            Log.d("startpreview", "try_new buffer");
            cropBuffers = new byte[3][];
            cropBuffers[0] = new byte[viewWidth * viewHeight * 3 / 2];
            cropBuffers[1] = new byte[viewWidth * viewHeight * 3 / 2];
            cropBuffers[2] = new byte[viewWidth * viewHeight * 3 / 2];
        }
    }

    private void initScreenSize() {
        ScreenSizeUtil.initScreenSize(context);
        screenWidth = ScreenSizeUtil.getScreenWidth();
        screenHeight = ScreenSizeUtil.getScreenHeight();
        Log.d(TAG, "mScreenWidth =" + screenWidth + ", mScreenHeight =" + screenHeight);
    }

    /**
     * Called after onPreviewFrame has advanced bufferIndex, so it queues the array after the one
     * just delivered, wrapping modulo three. It does nothing before startPreview has allocated the
     * arrays.
     */
    private void queueNextBuffer() {
        if (previewBuffers == null)
            return;
        bufferIndex = bufferIndex % previewBuffers.length;
        if (camera != null) {
            camera.addCallbackBuffer(previewBuffers[bufferIndex]);
        }
    }

    /**
     * Both face-detection calls go straight to the proxy and need an open camera.
     */
    @Override
    public void stopFaceDetect() {
        camera.stopFaceDetection();
    }

    @Override
    public void startFaceDetect() {
        camera.startFaceDetection();
    }

    /**
     * Anything that is not a Camera.FaceDetectionListener, including null, clears the current
     * listener.
     */
    @Override
    public void setFaceDetectListener(Object listener) {
        if (listener != null && listener instanceof Camera.FaceDetectionListener) {
            camera.setFaceDetectionListener((Camera.FaceDetectionListener) listener);
        } else {
            camera.setFaceDetectionListener(null);
        }
    }

    @Override
    public void startRecordVideo(File videoFile) {
    }

    @Override
    public void endRecordVideo() {
    }

    /**
     * Needs more than one supported flash mode, so a device reporting a single mode counts as
     * having no flash.
     */
    @Override
    public boolean isFlashSupport() {
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return false;
        }
        List<String> flashModeList = parameters.getSupportedFlashModes();
        if (flashModeList == null || flashModeList.size() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (camera != null) {
            return isFlashModeAvailable(camera.getParameters(), flash);
        } else {
            return false;
        }
    }

    @Override
    public void cancleAutoFocus() {
    }

    /**
     * Returns unless at least one of the three focus capabilities is reported. mCameraCallbacks
     * must be non-null past that check, and the camera's autofocus runs only when focus areas are
     * supported.
     */
    @Override
    public void manualFocus(float x, float y) {
        if (!isSupportAutoFoucs() && !isSupportFocusArea() && !isSupportFocusMeteringArea()) {
            return;
        }

        PointF pointF = new PointF(x, y);
        mCameraCallbacks.onManualFocus(pointF);

        if (isSupportFocusArea()) {
            if (camera != null) {
                camera.autoFocus(this);
            }
        }
    }

    @Override
    public void setCameraState(CameraState cameraState) {
        mCameraState = cameraState;
    }

    /**
     * Returns false for one specific Build.MODEL, when no camera is open, when the focus mode is
     * infinity, fixed or EDOF, or when reading the parameters throws.
     */
    @Override
    public boolean needAutoFocusCall() {
        if (!Build.MODEL.equalsIgnoreCase("GT-N7100") && camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null) {
                    return false;
                }
                String focusMode = parameters.getFocusMode();
                return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With fewer than two cameras the request is ignored and the default facing is selected.
     * Otherwise mFacing changes only if a camera with the requested facing is found, which also
     * updates mCameraId and mCameraOrientation for the next open.
     */
    @Override
    public void setFacing(Facing facing) {
        if (Camera.getNumberOfCameras() < 2) {
            mFacing = Facing.fromValue(CameraUtil.getDefaultFacingValue());
            selectCameraFacing(mFacing);
            return;
        }

        if (mFacing != facing) {
            if (selectCameraFacing(facing)) {
                mFacing = facing;
            }
        }
    }

    /**
     * Ignored until the first frame has arrived, during a switch, or without a camera. The rect is
     * copied into the reused area, and it is expected in the Camera.Area coordinate space of -1000
     * to 1000.
     */
    @Override
    public void setFocusArea(Rect rect) {
        if (mPreviewStart && !mIsSwitching && camera != null) {
            if (focusAreas == null) {
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(new Rect(), 1));
            }
            focusAreas.get(0).rect.set(rect.left, rect.top, rect.right, rect.bottom);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return;
            }
            try {
                // Focus areas require auto focus mode, so the mode is switched to auto here.
                // Metering areas are set independently, using the same rect.
                if (mSupportFocusArea) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusAreas);
                }
                if (mSupportFocusMeteringArea) {
                    parameters.setMeteringAreas(focusAreas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "setParameters 2");
            // Applied even if setting the focus mode or areas threw, so whichever values were set
            // before the exception still take effect.
            camera.setParameters(parameters);
        }
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        if (mSessionType != sessionType) {
            mSessionType = sessionType;
        }
    }

    @Override
    public void setPreviewRatio(Point ratio) {
        if (ratio != null) {
            mPreviewRatio = ratio;
        }
    }

    @Override
    public void onBufferAvailable(byte[] buffer) {
    }

    /**
     * Only the current state matters, not the success flag. FOCUSING becomes FOCUSED and schedules
     * focusResetTask after 3000 ms, CAPTURE_AFTER_FOCUSED notifies the capture flow, and any other
     * state is ignored.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (mCameraState == CameraState.STATE_FOCUSING) {
            mCameraState = CameraState.STATE_FOCUSED;
            if (handler != null) {
                handler.removeCallbacks(focusResetTask);
                handler.postDelayed(focusResetTask, 3000);
            }
        } else if (mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onFocusedForCapture();
            }
        }
    }

    /**
     * Cancels a pending focus reset and marks the state so onAutoFocus knows this was a plain
     * focus request. The camera must be open.
     */
    @Override
    public void autoFocus() {
        handler.removeCallbacks(focusResetTask);
        mCameraState = CameraState.STATE_FOCUSING;
        camera.autoFocus(this);
    }

    @Override
    public void setExposureCorrection(float value, float[] newValues, PointF[] bounds, boolean stopAnimation) {
        //camera1.0无效
    }

    private Runnable focusResetTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void capturePicture() {
        startSnapshot();
    }

    /**
     * The order matters: wait for the open thread so the field is settled, release the camera,
     * then tell the listener.
     */
    @Override
    public void closeCamera() {
        waitForOpenThread();
        stopCamera();
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraClosed();
        }
    }

    /**
     * Returns false when no camera is open. The JPEG rotation is set from mPictureOrientation
     * before capture, and previewReady is cleared so startPreview can run again after the picture.
     */
    public boolean startSnapshot() {
        if (camera != null) {
            previewReady = false;
            Camera.Parameters camParameters = camera.getParameters();
            if (camParameters != null) {
                camParameters.setRotation(mPictureOrientation);
                Log.d(TAG, "setParameters 3");
                camera.setParameters(camParameters);
            }
            // Only the JPEG callback is supplied, so onPictureTaken receives the compressed image.
            // The state is marked as a snapshot in progress after the request is issued.
            camera.takePicture(null, null, null, this);
            mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the bytes unchanged. This class does not restart the preview after a capture.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onPictureTaken(data);
        }
    }

    /**
     * When the front camera has mFlash ON and mTorchReplaceON is set, torch is used if supported.
     * A mode the device does not list is ignored, and a supported one is written through
     * setParameters at once.
     */
    private void applyFlash(Camera.Parameters camParams, Flash flash) {
        if (camera == null || camParams == null) {
            return;
        }
        if (mFacing == Facing.FRONT && mFlash == Flash.ON && mTorchReplaceON) {
            if (isFlashModeAvailable(camParams, Flash.TORCH)) {
                flash = Flash.TORCH;
            }
        }

        if (camParams != null && flash != null) {
            if (isFlashModeAvailable(camParams, flash)) {
                camParams.setFlashMode(flash.getStringValue());
                camera.setParameters(camParams);
            }
        }
    }

    /**
     * Writes the chosen size into the parameters object only; the open thread applies it later
     * with setParameters. mOnPreviewListener is notified synchronously on the calling thread, and
     * mCameraCallbacks later on the main thread.
     */
    private void setupPreviewSize(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) return;
        Camera.Size previewSize = choosePreviewSize(cameraParameters);
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        mPreviewSize = new Size(previewSize.width, previewSize.height);
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
                }
            }
        });
        if (mOnPreviewListener != null) {
            mOnPreviewListener.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
        }
        Log.d(TAG, "setPreviewSize mPreviewWidth = " + mPreviewWidth + ", mPreviewHeight = " + mPreviewHeight);
    }

    /**
     * Picks the first camera index whose facing matches and records its id and sensor orientation.
     * Returns false if none matches or the query throws, leaving the previous id in place.
     */
    private boolean selectCameraFacing(Facing facing) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing.value()) {
                    mCameraOrientation = cameraInfo.orientation;
                    mCameraId = i;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sorts by width descending, then height descending, so index 0 holds the largest size.
     */
    protected Comparator<Camera.Size> previewSizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int w_diff = rhs.width - lhs.width;
            if (w_diff == 0) {
                return (rhs.height - lhs.height);
            }
            return w_diff;
        }
    };


    /**
     * 按会话类型和预览比例选取预览尺寸
     */
    private Camera.Size choosePreviewSize(Camera.Parameters cameraParameters) {
        // Sorting happens in place on the list returned by getSupportedPreviewSizes, and later
        // passes rely on that descending order.
        List<Camera.Size> sizeList = cameraParameters.getSupportedPreviewSizes();
        List<Camera.Size> rightSizeList = new ArrayList<>();
        Camera.Size choiceSize = null;
        int targetSize = PreviewSizeConfig.getInstance().getTargetSize(mSessionType, mSmoothPreview);
        Log.d(TAG, "targetWidth = " + targetSize + ",mPreviewRatio =" + mPreviewRatio.x + ", " + mPreviewRatio.y + ", mSessionType = " + mSessionType);
        double ratio = (mPreviewRatio.x * 1.0) / (mPreviewRatio.y);
        Collections.sort(sizeList, previewSizeComparator);
        // Picture sessions use at least 4:3. A size matches when w/h or h/w is within 0.001 of the
        // ratio, and the first, that is largest, match no taller than targetSize wins. With 16:9
        // and a target of 1080, 1920x1080 qualifies since 1920/1080 is about 1.7778.
        if (mSessionType == SessionType.PICTURE) {
            if (ratio <= (4.0f / 3)) {
                ratio = 4.0 / 3;
            }
            for (Camera.Size size : sizeList) {
                if (Math.abs((size.width) / (double) (size.height) - ratio) <= 0.001 ||
                        Math.abs((size.height) / (double) (size.width) - ratio) <= 0.001) {
                    Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -" + "width=" + size.width + "--height=" + size.height);
                    rightSizeList.add(size);
                }
            }

            if (!rightSizeList.isEmpty()) {
                for (Camera.Size size : rightSizeList) {
                    if (size.height <= targetSize) {
                        choiceSize = size;
                        break;
                    }
                }

                if (choiceSize == null) {
                    choiceSize = sizeList.get(0);
                }
            } else {
                // With no exact ratio match, candidates have height between targetSize/2 and
                // targetSize. The one whose aspect ratio is closest to mPreviewRatio wins, and
                // ties keep the earlier, larger size.
                for (Camera.Size size : sizeList) {
                    if (size.height >= targetSize / 2 && size.height <= targetSize) {
                        rightSizeList.add(size);
                    }
                }
                for (Camera.Size size : rightSizeList) {
                    if (choiceSize == null) {
                        choiceSize = size;
                    } else if (Math.abs((size.width * 1.0f / size.height) - (mPreviewRatio.x * 1.0f / mPreviewRatio.y)) < Math.abs((choiceSize.width * 1.0f / choiceSize.height) - (mPreviewRatio.x * 1.0f / mPreviewRatio.y))) {
                        choiceSize = size;
                    }
                }

                if (choiceSize == null) {
                    if (!rightSizeList.isEmpty()) {
                        choiceSize = rightSizeList.get(0);
                    } else {
                        if (!sizeList.isEmpty()) {
                            choiceSize = sizeList.get(sizeList.size() / 2);
                        }
                    }
                }
            }
        } else {
            // Other sessions use 4:3 when the requested ratio is square or the target is below
            // 720.
            float ratioScreen = (float) (screenHeight * 1.0 / screenWidth);
            Point normalRatio = new Point(mPreviewRatio.x, mPreviewRatio.y);
            if (normalRatio.x == normalRatio.y || targetSize < 720) {
                normalRatio.x = 4;
                normalRatio.y = 3;
            }

            // The first size seeds the choice, and each later size at least targetSize tall with a
            // wide enough aspect replaces it, so the smallest qualifying size wins. For sizes
            // 1920x1080, 1280x720 and 640x480 with a target of 720 at 16:9, 1280x720 is chosen.
            for (Camera.Size size : sizeList) {
                if (choiceSize == null || (size.height >= targetSize && size.width * 1.0f / size.height >= normalRatio.x * 1.0f / normalRatio.y)) {
                    choiceSize = size;
                }

                LogUtils.logInfo(TAG, "supportedPreviewSizes -" + "width=" + size.width + "--height=" + size.height);
            }

            // If the choice is still more than 1.5 times the target in height, a second pass
            // compares by width instead, keeping the last size at least targetSize wide whose h/w
            // reaches y/x.
            if (choiceSize != null && choiceSize.height > 1.5 * targetSize) {
                for (Camera.Size size : sizeList) {
                    if (size.width >= targetSize && (size.height * 1.0f / size.width >= normalRatio.y * 1.0f / normalRatio.x)) {
                        choiceSize = size;
                    }

                    LogUtils.logInfo(TAG, "supportedPreviewSizes -" + "width=" + size.width + "--height=" + size.height);
                }
            }

            if (choiceSize == null) {
                for (Camera.Size size : sizeList) {
                    if (choiceSize == null || (size.height >= targetSize && size.width >= size.height * ratioScreen)) {
                        choiceSize = size;
                    }
                }
            }

            if (choiceSize == null) {
                choiceSize = sizeList.get(sizeList.size() / 2);
            }
        }
        return choiceSize;
    }

    /**
     * Compares the exact string value of the mode against each supported flash mode. A null list
     * or null input gives false.
     */
    private boolean isFlashModeAvailable(Camera.Parameters parameters, Flash current) {
        if (parameters == null || current == null) {
            return false;
        }
        List<String> flashModeList = parameters.getSupportedFlashModes();

        if (flashModeList != null) {
            for (int i = 0; i < flashModeList.size(); i++) {
                if (current.getStringValue().equals(flashModeList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers continuous-picture over auto.
     */
    public boolean configureFocus(Camera.Parameters mCamParameters) {
        if (mCamParameters == null) {
            return false;
        }

        List<String> focusModes = mCamParameters.getSupportedFocusModes();
        if (focusModes == null) {
            return false;
        }
        boolean hasContinuousPicture = false;
        boolean hasAuto = false;

        for (String mode : focusModes) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                hasContinuousPicture = true;
            } else if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)) {
                hasAuto = true;
            }
        }

        // Focus areas count as supported only with auto mode and at least one focus area.
        // Metering-area support is decided on its own.
        if (hasAuto) {
            mSupportFocusArea = mCamParameters.getMaxNumFocusAreas() > 0;
        } else {
            mSupportFocusArea = false;
        }
        if (mCamParameters.getMaxNumMeteringAreas() > 0) {
            mSupportFocusMeteringArea = true;
        } else {
            mSupportFocusMeteringArea = false;
        }

        // Continuous-picture is preferred over auto. Returning false leaves the current focus mode
        // unchanged.
        if (hasContinuousPicture) {
            mCamParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return true;
        } else if (hasAuto) {
            mCamParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            return true;
        }

        return false;
    }

    /**
     * Finds the largest rectangle with mPreviewRatio that fits in the preview, then rounds each
     * side down to a multiple of 4. For example, 1280x960 at 16:9 gives renderW=1706, which is
     * more than 1280, so the result is 1280x720; 1920x1080 at 4:3 gives 1440x1080.
     */
    public void calcViewPort() {
        if (mPreviewRatio == null || mPreviewRatio.x == 0 || mPreviewRatio.y == 0 || mPreviewHeight == 0 || mPreviewWidth == 0) {
            Log.e(TAG, "calcViewPort param is error");
            return;
        }

        int renderW = (int) (1.0f * mPreviewHeight * mPreviewRatio.x / mPreviewRatio.y);
        int renderH;
        if (renderW > mPreviewWidth) {
            renderH = (int) (1.0f * mPreviewWidth * mPreviewRatio.y / mPreviewRatio.x);
            renderW = mPreviewWidth;
        } else {
            renderH = mPreviewHeight;
        }

        if (renderH > mPreviewHeight) {
            renderH = mPreviewHeight;
            renderW = mPreviewWidth;
        }

        // Rounding down to a multiple of 4 keeps the width and the centered offsets onPreviewFrame
        // derives from it even, which the YUV crop needs.
        viewHeight = renderH / 4 * 4;
        viewWidth = renderW / 4 * 4;
        new Size(viewWidth, viewHeight);
        allocateCropBuffers();
    }

    /**
     * Candidates match the preview aspect ratio within 0.001, falling back to 4:3 when none do,
     * and are sorted by width descending.
     */
    private Camera.Size choosePictureSize(boolean isPictureMode, Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        if (screenWidth > 720) {
            int hint = pictureSizeHint;
        }

        // Needs mPreviewWidth and mPreviewHeight from setupPreviewSize, which is why the open
        // thread chooses the preview size first.
        double matchRatio = mPreviewWidth * 1.0 / mPreviewHeight;
        if (sizeList == null) {
            return null;
        }
        List<Camera.Size> rightList = new ArrayList<>();
        for (Camera.Size size : sizeList) {
            if (Math.abs((size.width) / (double) (size.height) - matchRatio) <= 0.001 ||
                    Math.abs((size.height) / (double) (size.width) - matchRatio) <= 0.001) {
                rightList.add(size);
            }
        }

        if (rightList.isEmpty()) {
            for (Camera.Size size : sizeList) {
                if (Math.abs((size.width) / (double) (size.height) - 4.0 / 3) <= 0.001 ||
                        Math.abs((size.height) / (double) (size.width) - 4.0 / 3) <= 0.001 ) {
                    rightList.add(size);
                }
            }
        }

        Collections.sort(rightList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int w_diff = rhs.width - lhs.width;
                return w_diff;
            }
        });

        // The target width depends on the mode and the screen. Picture mode uses 640, or 1024
        // above 480 px; otherwise 1080, 1280 or 1600 by screen width, so a 1080-pixel-wide screen
        // gets 1600.
        int targetWidth = 640;
        if (isPictureMode) {
            if (screenWidth > 480) {
                targetWidth = 1024;
            }
        } else {
            if (screenWidth <= 480) {
                targetWidth = 1080;
            } else if (screenWidth > 480 && screenWidth <= 640) {
                targetWidth = 1280;
            } else {
                targetWidth = 1600;
            }
        }

        // The sensor orientation is given to the checker before any size is tested.
        PictureSizeChecker.getInstance().setCameraOrientation(mCameraOrientation);
        Camera.Size choiceSize = null;
        int size = rightList.size();
        // walk from the smallest size upwards, keeping the last accepted one
        for (int i = size - 1; i >= 0; i--) {
            // Walking from smallest to largest, the first supported size at least targetWidth wide
            // is returned. At the first unsupported size, the last supported smaller one is
            // returned, or the smallest size if the very first one is rejected.
            Camera.Size cameraSize = rightList.get(i);
            if (choiceSize == null) {
                choiceSize = cameraSize;
            }
            if (PictureSizeChecker.getInstance().isSizeSupported(context, cameraSize.width, cameraSize.height)) {
                if (cameraSize.width >= targetWidth) {
                    return cameraSize;
                }
                choiceSize = cameraSize;
            } else {
                return choiceSize;
            }
        }

        // Reached when there are no candidates, or all are supported but narrower than the target.
        // The largest supported entry is returned then, from the full list if there were no
        // candidates.
        if (rightList.isEmpty()) {
            rightList = sizeList;
        }

        for (int i = 0; i < rightList.size(); i++) {
            Camera.Size cameraSize = rightList.get(i);
            if (PictureSizeChecker.getInstance().isSizeSupported(context, cameraSize.width, cameraSize.height)) {
                return cameraSize;
            }
        }

        return sizeList.get(0);
    }

    /**
     * Single-use worker that opens the camera off the main thread. It reports back through handler
     * messages 2 and 3, and cancel only sets a flag it checks after opening.
     */
    private class CameraOpenThread extends Thread {
        private int cameraCount = 0;
        private volatile boolean cancelRequested;

        public CameraOpenThread() {
            // The random suffix keeps names of successive open threads distinct in thread dumps.
            setName("CameraOpenThread" + Math.random());
        }

        public void cancel() {
            cancelRequested = true;
        }

        @Override
        public void run() {
            cameraLock.lock();
            CameraWrapper.CameraProxy cameraClass = null;
            try {
                // A camera that is already open ends the run without sending any message; the
                // finally block still clears openThread and releases the lock.
                if (camera != null) {
                    LogUtils.logError(TAG, "CameraOpenThread stopPreview mCamera is not null !!");
                    return;
                }

                // Resetting this means the first frame of the new session raises
                // onFirstPreviewFrame again.
                mPreviewStart = false;
                cameraCount = Camera.getNumberOfCameras();
                if (cameraCount == 1) {
                    setFacing(Facing.fromValue(CameraUtil.getDefaultFacingValue()));
                }
                cameraClass = CameraHolder.getInstance().open(mCameraId);
                if (cameraClass != null) {
                    Camera.Parameters cameraParameters = cameraClass.getParameters();
                    // The preview size must be chosen before the picture size, because
                    // choosePictureSize matches the preview aspect ratio.
                    setupPreviewSize(cameraParameters);
                    Camera.Size pictureSize = choosePictureSize(false, cameraParameters);
                    if (pictureSize != null) {
                        Log.d(TAG, "pictureSize width =" + pictureSize.width + ", height=" + pictureSize.height);
                        mPicWidth = pictureSize.width;
                        mPicwHeight = pictureSize.height;
                        mPictureSize = new Size(mPicWidth, mPicwHeight);
                        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                    }
                    configureFocus(cameraParameters);
                    int displayOrientation = CameraUtil.getDisplayOrientation(mFacing,
                            mCameraOrientation, mDisplayOrientation);
                    Log.d(TAG, "mCameraOrientation = " + mCameraOrientation + ", mDisplayOrientation = " + mDisplayOrientation + ", setDisplayOrientation  = " + displayOrientation);
                    cameraClass.setDisplayOrientation(displayOrientation);
                    cameraClass.setParameters(cameraParameters);
                    // Published only after orientation and parameters are applied, so other
                    // threads never see a half-configured proxy.
                    camera = cameraClass;
                    Log.d(TAG, "camera open finish");
                    // A cancel requested during the open is seen only here. The new camera is
                    // released and no message is sent, so no preview starts.
                    if (cancelRequested) {
                        Log.d(TAG, "camera open cancel");
                        stopCamera();
                        return;
                    }
                    Log.d(TAG, "camera open done");
                    handler.sendEmptyMessage(2);
                } else {
                    camera = null;
                    Log.d(TAG, "camera open return null");
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
                camera = null;
                if (cameraClass != null) {
                    try {
                        cameraClass.setPreviewCallbackWithBuffer(null);
                        cameraClass.stopPreview();
                        cameraClass.release();
                        return;
                    } catch (Throwable t) {
                        LogUtils.logError(TAG, t.getMessage());
                    }
                }
            } finally {
                openThread = null;
                cameraLock.unlock();
            }
        }
    }

    /**
     * Matches when Build.BRAND, lower-cased, contains the text checked; an empty brand gives
     * false.
     */
    public static boolean isHuawei() {
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("huawei")) {
            android.util.Log.d("brand", "brand is huawei");
            return true;
        }
        return false;
    }
}
