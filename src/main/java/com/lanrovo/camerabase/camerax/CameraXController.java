/*
 * Runs a camera through CameraX use cases while reading camera2 characteristics directly to choose
 * sizes, focus and flash support. openCamera releases any earlier session and then starts a
 * background thread. That thread picks preview, clip and picture sizes and builds preview,
 * analysis and capture use cases, then posts their binding to the main thread. Camera2 session
 * callbacks on the analysis config send messages to a main-looper handler, which reports the open
 * and calls startPreview to attach listeners. Analysis frames are cropped to the clip size and
 * passed to the frame callback, and captured pictures are cropped and delivered on the main
 * thread. State is shared through mCamParam, guarded by cameraLock (opening) and syncLock (preview
 * start, stop and first frame).
 */
package com.lanrovo.camerabase.camerax;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Rational;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraX;
import androidx.camera.core.FlashMode;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.OnFocusListener;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.SettableFuture;
import com.lanrovo.camerabase.CameraType;
import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CameraSizeUtil;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.camera1.Camera1Util;
import com.lanrovo.camerabase.camera2.Camera2Util;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.util.ActivityUtil;
import com.lanrovo.camerabase.util.FrameCounter;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Targets Lollipop because sizes, sensor orientation, focus regions and flash modes are read
 * through the camera2 CameraManager and CameraCharacteristics.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraXController extends AbsCameraController {

    private static final String TAG = "LanrovoCamX";
    /**
     * Both message codes are sent from camera2 callbacks or the open thread and handled on the
     * main looper by the handler below.
     */
    private static final int MSG_SESSION_CONFIGURED = 1;
    private static final int MSG_CAMERA_ERROR = 2;

    /**
     * Held by openCamera while it starts the open thread and by that thread for its whole run, so
     * a new thread cannot be started while another is still querying the camera.
     */
    private Lock cameraLock = new ReentrantLock();
    private LifecycleOwner lifecycleOwner;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private ImageCapture imageCapture;
    private CameraManager cameraManager;
    private CameraCharacteristics cameraCharacteristics;
    /**
     * Guards previewRunning and the preview-available flag between the main thread (startPreview,
     * stopPreview) and the analyzer thread (processPreviewFrame).
     */
    private final Object syncLock = new Object();
    private CameraOpenThread openThread;
    /**
     * Set true only by a successful startPreview; set false by stopPreview and capturePicture,
     * which lets a later startPreview run again.
     */
    private volatile boolean previewRunning = false;

    /**
     * Stays null until setFocusArea is called; startAutoFocus then falls back to an empty rect.
     */
    private Rect focusArea;
    /**
     * Completed by the focus listener; closeCamera waits up to one second on it before releasing.
     */
    private SettableFuture<Boolean> focusFuture;
    /**
     * AF mode from the newest capture result; startPreview resets it to null, so needAutoFocusCall
     * returns false until a result arrives.
     */
    private Integer focusMode = null;
    /**
     * Frame number of the result that last set focusMode; results that arrive out of order with a
     * lower number are ignored.
     */
    private long lastFrameNumber = -1;

    /**
     * Moves camera events onto the main thread. Returning false also lets the Handler's own
     * handleMessage run, which does nothing by default.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SESSION_CONFIGURED: {
                    // The opened callback fires before startPreview, and startPreview itself only
                    // posts its work, so listeners are attached after this message is fully
                    // handled.
                    if (mCameraCallback != null) {
                        mCameraCallback.onCameraOpened();
                    }
                    startPreview();
                    openThread = null;
                    break;
                }

                case MSG_CAMERA_ERROR: {
                    if (mCameraCallback != null) {
                        mCameraCallback.onCameraOpenFailed();
                    }
                    // An error from the device, the session, a failed bind or missing stream map
                    // all end here the same way.
                    LogUtils.log(TAG, "camera open fail");
                    openThread = null;
                    break;
                }
            }
            return false;
        }
    });

    /**
     * The lifecycle owner is passed to CameraX.bindToLifecycle, so the bound use cases follow its
     * lifecycle.
     */
    public CameraXController(Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
        mCameraType = CameraType.camX;
        init();
    }

    /**
     * Screen size must be set first: choosePreviewSize and choosePictureSize both use mSizeScreen.
     */
    private void init() {
        initScreenSize();
        cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        initOrientationListener();
    }

    private void initOrientationListener() {
        // Each orientation event recomputes device rotation, then picture rotation from facing,
        // sensor rotation and device rotation, and reports the changed params.
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat; keeping the last
                // rotation avoids jumping to an arbitrary value.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                mCamParam.setRotDevice(Camera1Util.calcDeviceRotation(orientation, mCamParam.getRotDevice()));
                mCamParam.setRotPicture(CameraXHelper.calcPictureRotation(mCamParam.getFacing(),
                        mCamParam.getRotCamera(), mCamParam.getRotDevice()));
                LogUtils.log(TAG, " mRotCamera " + mCamParam.getRotCamera() + " mRotDevice "
                        + mCamParam.getRotDevice() + " mRotPicture " + mCamParam.getRotPicture());
                if (mCameraCallback != null) {
                    mCameraCallback.onCamParamChanged(mCamParam);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending open/error messages and posted runnables so no callback or startPreview
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Orientation tracking runs only between onResume and onPause.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void openCamera(SessionType sessionType) {
        // A configured message left over from the previous session would otherwise call
        // startPreview against use cases that are about to be released.
        if (handler != null) {
            handler.removeMessages(MSG_SESSION_CONFIGURED);
        }
        // releaseCamera joins any running open thread, stops the preview and unbinds all use cases
        // before the new open starts.
        releaseCamera();
        if (openThread != null) {
            // 如果未能完成则将废弃这个Thread
            openThread = null;
        }
        try {
            cameraLock.lock();
            // mContext must be an Activity here; the cast throws otherwise. Nothing is opened for
            // an activity that is no longer valid.
            if (ActivityUtil.isValid((Activity) mContext)) {
                if (openThread == null) {
                    LogUtils.log(TAG, "openCamera");
                    // The session type is stored before the thread starts, because
                    // updateFocusCapabilities reads it during the open.
                    mCamParam.setSessionType(sessionType);
                    openThread = new CameraOpenThread();
                    openThread.start();
                }
            }
        } finally {
            cameraLock.unlock();
        }

    }

    /**
     * Does the blocking camera2 queries off the main thread. It only prepares use cases; the
     * actual bind is posted to the handler because CameraX binds on the main thread.
     */
    private class CameraOpenThread extends Thread {
        CameraOpenThread() {
            super();
            // A random suffix keeps the names of successive open threads distinct in thread dumps.
            setName("CameraOpenThread" + Math.random());
        }

        @Override
        public void run() {
            cameraLock.lock();
            try {
                mCamParam.setPreviewAvailable(false);
                String[] cameraIdList = cameraManager.getCameraIdList();
                // With a single camera, facing is taken from that camera's id, e.g. id "1" gives
                // Facing.fromValue(1).
                if (cameraIdList.length == 1) {
                    setFacing(Facing.fromValue(Integer.parseInt(cameraIdList[0])));
                }
                // Uses the camera id that applyCameraFacing stored from the facing value.
                cameraCharacteristics = cameraManager.getCameraCharacteristics(String.valueOf(mCamParam.getCameraId()));
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // Order matters: the clip size is derived from the chosen preview size, and
                // updateFocusCapabilities needs cameraCharacteristics set just above.
                choosePreviewSize(map);
                updateClipSize();
                choosePictureSize(map);
                updateFocusCapabilities();
                if (map != null) {
                    preview = createPreview();
                    imageAnalysis = createImageAnalysis();
                    imageCapture = createImageCapture();
                    // These locals pin the use cases built by this run, so the posted bind uses
                    // exactly them even if the fields change first.
                    final Preview bindPreview = preview;
                    final ImageAnalysis bindAnalysis = imageAnalysis;
                    final ImageCapture bindCapture = imageCapture;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If a release or a newer open has replaced or nulled preview before
                            // this runs, the stale use cases are not bound.
                            if (bindPreview != preview) {
                                return;
                            }
                            try {
                                LogUtils.trace(TAG, "bindToLifecycle.");
                                // Binding starts the camera; the session and device callbacks from
                                // applyCamera2Config report the outcome later through the handler.
                                CameraX.bindToLifecycle(lifecycleOwner, bindPreview, bindAnalysis, bindCapture);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_CAMERA_ERROR);
                            }
                        }
                    });

                } else {
                    handler.sendEmptyMessage(MSG_CAMERA_ERROR);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_CAMERA_ERROR);
            } finally {
                // Runs on success and failure alike, so waitForOpenThread and openCamera see no
                // open thread once the run ends.
                openThread = null;
                cameraLock.unlock();
            }
        }
    }

    /**
     * Any facing other than FRONT maps to the back lens. Aspect ratio and resolution both come
     * from the chosen preview size, e.g. 1280x720 gives a ratio of 1280/720.
     */
    private Preview createPreview() {
        CameraX.LensFacing lensFacing = mCamParam.getFacing() == Facing.FRONT ? CameraX.LensFacing.FRONT : CameraX.LensFacing.BACK;
        Preview preview = new Preview(
            new PreviewConfig.Builder()
                .setTargetName("PreviewX")
                .setLensFacing(lensFacing)
                .setTargetAspectRatio(new Rational(mCamParam.getSizePreview().mWidth, mCamParam.getSizePreview().mHeight))
                .setTargetResolution(new android.util.Size(mCamParam.getSizePreview().mWidth, mCamParam.getSizePreview().mHeight))
                .setTargetRotation(CameraXHelper.getTargetRotation(mContext))
                .build());
        return preview;
    }

    /**
     * Uses the same lens, ratio, resolution and rotation as the preview so analysis frames match
     * the chosen preview size. ACQUIRE_NEXT_IMAGE takes the next queued image rather than skipping
     * to the newest one.
     */
    private ImageAnalysis createImageAnalysis() {
        CameraX.LensFacing lensFacing = mCamParam.getFacing() == Facing.FRONT ? CameraX.LensFacing.FRONT : CameraX.LensFacing.BACK;
        ImageAnalysisConfig.Builder builder = new ImageAnalysisConfig.Builder()
            .setLensFacing(lensFacing)
            .setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_NEXT_IMAGE)
            .setTargetAspectRatio(new Rational(mCamParam.getSizePreview().mWidth, mCamParam.getSizePreview().mHeight))
            .setTargetResolution(new android.util.Size(mCamParam.getSizePreview().mWidth, mCamParam.getSizePreview().mHeight))
            .setTargetRotation(CameraXHelper.getTargetRotation(mContext))
            .setTargetName("ImageAnalysisX");

        // Camera2 device, session and capture callbacks are attached only through this analysis
        // config, so open, error and AF-mode tracking all come from here.
        applyCamera2Config(builder);

        ImageAnalysis imageAnalysis = new ImageAnalysis(builder.build());
        return imageAnalysis;
    }

    /**
     * Bridges camera2 state into this controller: device and session events become handler
     * messages, and each completed capture updates the tracked AF mode.
     */
    private void applyCamera2Config(ImageAnalysisConfig.Builder builder) {
        Camera2Config.Extender ext = new Camera2Config.Extender(builder);
        ext.setDeviceStateCallback(new CameraDevice.StateCallback() {

            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                LogUtils.trace(TAG, "CameraX device onOpened.");
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                LogUtils.trace(TAG, "CameraX device onDisconnected.");
                // A disconnect is treated the same as an open failure.
                handler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                LogUtils.trace(TAG, "CameraX device onError.");
                handler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        });
        ext.setSessionStateCallback(new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                LogUtils.trace(TAG, "Camera capture session onConfigured. current thread =" + Thread.currentThread().getId());
                // This is what triggers onCameraOpened and startPreview on the main thread.
                handler.sendEmptyMessage(MSG_SESSION_CONFIGURED);
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                LogUtils.trace(TAG, "Camera capture session onConfigureFailed.");
                handler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        });

        ext.setSessionCaptureCallback(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult camResult) {
                // Results may be reported out of order; only a frame number above lastFrameNumber
                // updates focusMode, e.g. results 12 then 11 leave the mode from frame 12.
                Integer afMode = camResult.get(CaptureResult.CONTROL_AF_MODE);
                if (afMode != null && camResult.getFrameNumber() > lastFrameNumber) {
                    focusMode = afMode;
                    lastFrameNumber = camResult.getFrameNumber();
                }
            }
        });
    }

    /**
     * Uses the chosen picture size as target resolution with no aspect ratio, and MIN_LATENCY
     * capture mode.
     */
    private ImageCapture createImageCapture() {
        CameraX.LensFacing lensFacing = mCamParam.getFacing() == Facing.FRONT ? CameraX.LensFacing.FRONT : CameraX.LensFacing.BACK;
        ImageCaptureConfig.Builder builder = new ImageCaptureConfig.Builder()
            .setLensFacing(lensFacing)
            .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
            .setTargetResolution(new android.util.Size(mCamParam.getSizePicture().mWidth, mCamParam.getSizePicture().mHeight))
            .setTargetName("ImageCaptureX");

        ImageCapture capture = new ImageCapture(builder.build());
        return capture;
    }

    /**
     * Does nothing when the stream map is missing. The screen ratio is height over width, e.g. a
     * 1080x2340 screen gives about 2.17, and the selector picks from the YUV_420_888 sizes.
     */
    private void choosePreviewSize(StreamConfigurationMap map) {
        if (map == null) {
            return;
        }
        float ratioScreen = mSizeScreen.mHeight * 1.0f / mSizeScreen.mWidth;
        // 获取支持的ImageFormat.YUV_420_888输出尺寸集合
        android.util.Size[] mSizePreviewArray = map.getOutputSizes(ImageFormat.YUV_420_888);
        android.util.Size size = PictureSizeSelector.selectPreviewSize(mCamParam, Arrays.asList(mSizePreviewArray), ratioScreen);
        mCamParam.setSizePreview(size.getWidth(), size.getHeight());
        LogUtils.trace(TAG, "Suggest preview size=(" + size.getWidth() + "," + size.getHeight() + ")");
    }

    /**
     * Recomputes the centered clip size from the current preview size and clip ratio; called after
     * the preview size is chosen and again if analysis frames turn out to be a different size.
     */
    private void updateClipSize() {
        Size sizeClip = CameraSizeUtil.calcPreviewClipSize(mCamParam.getSizePreview(), mCamParam.getRatioClip());
        mCamParam.setSizeClip(sizeClip.mWidth, sizeClip.mHeight);
    }

    /**
     * Picks the capture size from the camera's JPEG output sizes, with the screen size passed to
     * the selector.
     */
    private void choosePictureSize(StreamConfigurationMap map) {
        if (map == null) {
            return;
        }
        // 获取支持的ImageFormat.JPEG输出尺寸集合
        android.util.Size[] sizeCaptureJpegArray = map.getOutputSizes(ImageFormat.JPEG);
        android.util.Size size = PictureSizeSelector.selectPictureSize(mContext, false, mCamParam,
                Arrays.asList(sizeCaptureJpegArray), mSizeScreen);
        mCamParam.setSizePicture(size.getWidth(), size.getHeight());
        LogUtils.trace(TAG, "Suggest picture size=(" + size.getWidth() + "," + size.getHeight() + ")");

    }


    /**
     * Called from startPreview only once all three use cases are bound; detachListeners removes
     * the same two listeners.
     */
    private void attachListeners() {
        if (preview != null) {
            preview.setOnPreviewOutputUpdateListener(new Preview.OnPreviewOutputUpdateListener() {
                @Override
                public void onUpdated(Preview.PreviewOutput output) {
                    Log.e("LanrovoCamX", "current thread <Preview.PreviewOutput> : " + Thread.currentThread().getId());
                    SurfaceTexture surfaceTexture = output.getSurfaceTexture();
                    if (mCameraCallback != null && surfaceTexture != null) {
                        // The callback gets the SurfaceTexture each time the preview output
                        // updates.
                        mCameraCallback.onSurfaceTextureUpdated(surfaceTexture);
                    }
                }
            });
        }
        if (imageAnalysis != null) {
            imageAnalysis.setAnalyzer(new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(ImageProxy image, int rotationDegrees) {
                    Log.e("LanrovoCamX", "current thread <ImageAnalysis.analyze> : " + Thread.currentThread().getId());
                    Log.e("LanrovoCamX", "analyze image w : " + image.getWidth() + " h "
                            + image.getHeight() + " preview size: " + mCamParam.getSizePreview().toString());

                    // Must run before processPreviewFrame, because the crop uses the preview and
                    // clip sizes that this call may replace.
                    onAnalysisSizeChanged(image.getWidth(), image.getHeight());

                    byte[] nv21 = CameraXHelper.getImageBytes(image);
                    // Frames are handled on the analyzer's thread, so the frame callback runs
                    // there too.
                    processPreviewFrame(nv21);
                }
            });
        }
    }

    /**
     * Reused across frames to avoid an allocation per frame; reallocated whenever the clip size
     * changes.
     */
    private byte[] clipBuffer = null;
    // 处理分析帧数据
    private void processPreviewFrame(byte[] nv21) {
        FrameCounter.onFrame(TAG);
        Size sizeClip = mCamParam.getSizeClip();
        Size sizePreview = mCamParam.getSizePreview();

        // NV21 holds a full luma plane plus half as many chroma bytes, e.g. a 720x720 clip needs
        // 720*720*3/2 = 777600 bytes.
        int buffSize = sizeClip.mWidth * sizeClip.mHeight * 3 / 2;
        if (clipBuffer == null && !sizeClip.isZero()) {
            clipBuffer = new byte[buffSize];
        }

        if (clipBuffer.length != buffSize) {
            clipBuffer = new byte[buffSize];
        }

        // The crop is centered: offsets are half the size difference, e.g. a 1280x720 preview cut
        // to 720x720 starts at x = 280, y = 0.
        if (!sizeClip.equals(sizePreview)) {
            long time = System.currentTimeMillis();
            TextureUtil.cropYUV(nv21, clipBuffer, sizePreview.mWidth, sizePreview.mHeight,
                (sizePreview.mWidth - sizeClip.mWidth) / 2, (sizePreview.mHeight - sizeClip.mHeight) / 2,
                sizeClip.mWidth, sizeClip.mHeight);
            Log.e("LanrovoCamX", "onPreviewFrame: cropYUV cost time :  " + (System.currentTimeMillis() - time));

            if (mFrameCallback != null) {
                mFrameCallback.onPreviewFrame(clipBuffer, sizeClip.mWidth, sizeClip.mHeight);
            }
        } else {
            // When clip and preview sizes match, the source frame is passed on without copying.
            if (mFrameCallback != null) {
                mFrameCallback.onPreviewFrame(nv21, sizePreview.mWidth, sizePreview.mHeight);
            }
        }

        // 第一次图像帧到来时通知预览可用
        synchronized (syncLock)
        {
            // Checked and set under syncLock so only the first idle frame posts the notice;
            // stopPreview and the open thread clear the flag, so each new session reports once.
            if (!mCamParam.isPreviewAvailable() && mCameraCallback != null &&
                    mCamParam.getCameraState() == CameraState.STATE_IDLE) {
                mCamParam.setPreviewAvailable(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraCallback.onPreviewAvailable();
                        // A pending switch is reported on the first frame of the new camera, and
                        // the flag is then cleared.
                        if (mCamParam.isInSwitching()) {
                            mCameraCallback.onCameraSwitched(mCamParam.getCameraId());
                            mCamParam.setInSwitching(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the screen size once; startPreview refuses to run while either dimension is zero.
     */
    private void initScreenSize() {
        ScreenSizeUtil.initScreenSize(mContext);
        mSizeScreen = new Size(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());
        LogUtils.log(TAG, "mScreenWidth =" + mSizeScreen.mWidth + ", mScreenHeight =" + mSizeScreen.mHeight);
    }

    /**
     * With fewer than two cameras the requested facing is ignored and the only camera's id is
     * used. Otherwise facing changes only when it differs and the target camera's characteristics
     * can be read.
     */
    @Override
    public void setFacing(Facing facing) {
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList.length < 2) {
                mCamParam.setFacing(Facing.fromValue(Integer.parseInt(cameraIdList[0])));
                applyCameraFacing(mCamParam.getFacing());
                return;
            }
            if (mCamParam.getFacing() != facing) {
                if (applyCameraFacing(facing)) {
                    mCamParam.setFacing(facing);
                }
            }
        } catch(CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The facing value doubles as the camera id. Sensor orientation falls back to 90 when the key
     * is absent. On an access error it returns false and leaves rotation and camera id unchanged.
     */
    private boolean applyCameraFacing(Facing facing) {
        boolean result = false;
        CameraCharacteristics characteristics;
        try {
            characteristics = cameraManager.getCameraCharacteristics(String.valueOf(facing.value()));
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mCamParam.setRotCamera(sensorOrientation != null ? sensorOrientation : 90);

            mCamParam.setCameraId(facing.value());
            result = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isInSwitchCamera() {
        return mCamParam.isInSwitching();
    }

    /**
     * Only stored; it takes effect on the next open, when focus capabilities are recomputed.
     */
    @Override
    public void setSessionType(SessionType sessionType) {
        if (mCamParam.getSessionType() != sessionType) {
            mCamParam.setSessionType(sessionType);
        }
    }

    @Override
    public void setFlash(Flash flash) {
        mCamParam.setFlash(flash);
        applyFlash(flash);
    }

    /**
     * Torch is used only for the front camera with flash ON, torch flash enabled and torch
     * supported; any other case turns the torch off if it was on.
     */
    private void applyFlash(Flash flash) {
        Flash newSetFlash = flash;
        // 采用torch方式时，只对前置打开常亮。
        if (mCamParam.getFacing() == Facing.FRONT
                && mCamParam.getFlash() == Flash.ON
                && mCamParam.isTorchFlash()
                && isFlashModeSupport(Flash.TORCH)) {
            newSetFlash = Flash.TORCH;
        }
        if (preview != null) {
            if (newSetFlash == Flash.TORCH) {
                preview.enableTorch(true);
            } else if (preview.isTorchOn()) {
                preview.enableTorch(false);
            }
        }
        // The capture flash mode comes from the stored flash setting, not from the torch
        // substitution above.
        if (imageCapture != null && isFlashSupport()) {
            FlashMode flashMode = CameraXHelper.toFlashMode(mCamParam.getFlash());
            if (flashMode != null) {
                LogUtils.trace(TAG, "Flash mode " + flashMode + " set to CaptureUseCase");
                imageCapture.setFlashMode(flashMode);
            }
        }
    }

    @Override
    public void capturePicture() {
        if (imageCapture != null) {
            // Clearing previewRunning lets a later startPreview reattach listeners after the
            // capture.
            previewRunning = false;
            LogUtils.trace(TAG, "capture picture.");
            imageCapture.takePicture(new ImageCapture.OnImageCapturedListener() {
                @Override
                public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
                    LogUtils.trace(TAG, "capture success. image format=" + image.getFormat());
                    if (image.getFormat() == ImageFormat.JPEG) {
                        LogUtils.trace(TAG, "ImageFormat is JPEG.");
                        handleJpegImage(image);
                    } else if (image.getFormat() == ImageFormat.YUV_420_888) {
                        LogUtils.trace(TAG, "ImageFormat is YUV_420_888.");
                        handleYuvImage(image);
                    }
                    // Closed after handling; the JPEG path copies the bytes first, so the
                    // delivered array outlives the image.
                    image.close();
                }

                @Override
                public void onError(ImageCapture.UseCaseError useCaseError, String message, @Nullable Throwable cause) {
                    LogUtils.trace(TAG, "Take picture failed: " + message);
                    deliverPicture(null);
                }
            });
            // Set after the capture request is issued.
            mCamParam.setCameraState(CameraState.STATE_SNAPSHOT_IN_PROGRESS);
        }
    }

    /**
     * YUV captures are re-encoded to JPEG so both capture paths deliver JPEG bytes.
     */
    private void handleYuvImage(ImageProxy image) {
        byte[] nv21 = Camera2Util.yuvToJpeg(CameraXHelper.getImageBytes(image),
                image.getWidth(), image.getHeight(), new ByteArrayOutputStream());
        deliverPicture(nv21);
    }

    /**
     * Copies the JPEG plane into a new array because the image is closed as soon as
     * onCaptureSuccess returns.
     */
    private void handleJpegImage(ImageProxy image) {
        ByteBuffer jpegByteBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer clonedBuffer = ByteBuffer.allocate(jpegByteBuffer.limit());
        if (clonedBuffer != null) {
            // Rewinding before and after the copy reads all bytes up to the limit and leaves the
            // source buffer readable again.
            jpegByteBuffer.rewind();
            clonedBuffer.put(jpegByteBuffer);
            jpegByteBuffer.rewind();
            // Prepare the cloned ByteBuffer to be used by the callback.
            clonedBuffer.rewind();
            // Now use the cloned ByteBuffer to process the JPEG.
            deliverPicture(clonedBuffer.array());
        } else {
            LogUtils.trace(TAG, "Jpeg allocate memory failed.");
            deliverPicture(null);
        }
    }

    /**
     * Posts to the main thread. Null data reports a failed capture as (null, 0, 0, 0); otherwise
     * the picture is cropped to the clip ratio and reported with the current picture rotation.
     */
    private void deliverPicture(final byte[] data) {
        if (mCameraCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        mCameraCallback.onPictureTaken(null, 0, 0, 0);
                    } else {
                        mCapturePictureWrapper.cropPicture(data, mCamParam.getRatioClip());
                        mCameraCallback.onPictureTaken(mCapturePictureWrapper.getNv21Crop(), mCapturePictureWrapper.getCropWidth(),
                                mCapturePictureWrapper.getCropHeight(), mCamParam.getRotPicture());
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the camera supports none of auto focus, focus areas or metering areas. The
     * callback always gets the touch point, but focusing starts only when focus areas are
     * supported.
     */
    @Override
    public void manualFocus(float x, float y) {
        if (!(mCamParam.isSupportAutoFocus()
                || mCamParam.isSupportFocusAreas()
                || mCamParam.isSupportMeteringAreas())) {
            return;
        }
        if (mCameraCallback != null) {
            mCameraCallback.onManualFocus(new PointF(x, y));
        }
        if (mCamParam.isSupportFocusAreas()) {
            startAutoFocus();
        }
    }

    /**
     * Without auto-focus support it reports failure at once; onFocusFinished ignores that unless
     * the state is focusing or capture-after-focus.
     */
    @Override
    public void autoFocus() {
        LogUtils.trace(TAG, "autoFocus.");
        if (!mCamParam.isSupportAutoFocus()) {
            onFocusFinished(false);
        } else {
            startAutoFocus();
        }
    }

    /**
     * Needs a preview use case. The same rect serves as focus and metering area, and each call
     * replaces focusFuture, so closeCamera waits on the latest request only.
     */
    private void startAutoFocus() {
        if (preview == null) {
            return;
        }
        mCamParam.setCameraState(CameraState.STATE_FOCUSING);
        if (focusArea == null) {
            focusArea = new Rect(0, 0, 0, 0);
        }
        LogUtils.trace(TAG, "autoFocus start");
        focusFuture = SettableFuture.create();
        preview.focus(focusArea, focusArea, new OnFocusListener() {
            @Override
            public void onFocusLocked(Rect rect) {
                focusFuture.set(true);
                LogUtils.trace(TAG, "onFocusLocked. rect=" + rect);
                onFocusFinished(true);
            }

            @Override
            public void onFocusTimedOut(Rect rect) {
                focusFuture.set(false);
                LogUtils.trace(TAG, "onFocusTimedOut. rect=" + rect);
                onFocusFinished(false);
            }

            @Override
            public void onFocusUnableToLock(Rect rect) {
                focusFuture.set(false);
                LogUtils.trace(TAG, "onFocusUnableToLock. rect=" + rect);
                onFocusFinished(false);
            }
        });
    }

    @Override
    public void cancelAutoFocus() {
    }

    /**
     * The outcome does not change the path taken: FOCUSING becomes FOCUSED, CAPTURE_AFTER_FOCUSED
     * reports onFocusedForCapture, and any other state, for example after stopPreview, is ignored.
     */
    private void onFocusFinished(boolean success) {
        LogUtils.trace(TAG, "auto focus finished. camera now is in " + mCamParam.getCameraState() + " state. ");
        if (mCamParam.getCameraState() != CameraState.STATE_FOCUSING
                && mCamParam.getCameraState() != CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            return;
        }

        if (mCamParam.getCameraState() == CameraState.STATE_FOCUSING) {
            mCamParam.setCameraState(CameraState.STATE_FOCUSED);
        } else if (mCamParam.getCameraState() == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            if (mCameraCallback != null) {
                mCameraCallback.onFocusedForCapture();
            }
        }


    }

    @Override
    public boolean needAutoFocusCall() {
        // This device model always reports that no auto-focus call is needed.
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }

        if (focusMode == null) {
            return false;
        }

        LogUtils.trace(TAG, "mFocusModeRealTime=" + focusMode);
        // Any observed AF mode other than EDOF or OFF means the lens can focus, so a focus call is
        // useful.
        return (focusMode != CaptureRequest.CONTROL_AF_MODE_EDOF &&
                focusMode != CaptureRequest.CONTROL_AF_MODE_OFF);
    }

    @Override
    public void setFocusArea(Rect focusArea) {
        LogUtils.trace(TAG, "FocusArea. rect=" + focusArea);
        // Only negative coordinates are clamped to 0; there is no upper bound, e.g. (-20, 10, 80,
        // -5) becomes (0, 10, 80, 0).
        this.focusArea = new Rect((focusArea.left < 0) ? 0 : focusArea.left,
                (focusArea.top < 0) ? 0 : focusArea.top,
                (focusArea.right < 0) ? 0 : focusArea.right,
                (focusArea.bottom < 0) ? 0 : focusArea.bottom);
    }

    /**
     * Crop region centered in the sensor's active array.
     */
    @Override
    public Rect getFocusCropRegion() {
        Rect cropRegion = new Rect();
        // Before any camera has been opened the characteristics are missing and an empty rect is
        // returned.
        if (cameraCharacteristics == null) {
            return cropRegion;
        }
        Rect mCropRegion = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        LogUtils.trace(TAG, "Crop region=" + mCropRegion);
        // Halving twice keeps the region at full active-array size, e.g. 4000x3000 gives (0, 0,
        // 4000, 3000); an odd width of 4001 gives 0 to 4000.
        int centerX = mCropRegion.width() / 2;
        int centerY = mCropRegion.height() / 2;
        int halfWidth = (int)(mCropRegion.width() / 2.0f);
        int halfHeight = (int)(mCropRegion.height() / 2.0f);
        cropRegion.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);

        return cropRegion;
    }

    /**
     * Reads region limits and AF modes from cameraCharacteristics, so it must run after they are
     * fetched in the open thread.
     */
    private void updateFocusCapabilities() {
        Integer maxRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // Missing keys count as zero regions, so the matching area support is false.
        int maxMeteringRegions = (maxRegions != null) ? maxRegions : 0;
        mCamParam.setSupportMeteringAreas((maxMeteringRegions > 0));
        maxRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        int maxAfRegions = (maxRegions != null) ? maxRegions : 0;
        mCamParam.setSupportFocusAreas((maxAfRegions > 0));

        int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

        Set<Integer> afAvailabilities = new HashSet<>();
        if (afModes != null) {
            for (int afMode : afModes) {
                afAvailabilities.add(afMode);
            }
        }
        boolean available = false;
        if (!afAvailabilities.isEmpty()) {
            // Video sessions accept continuous video, continuous picture or auto AF; other
            // sessions accept continuous picture or auto.
            if (mCamParam.getSessionType() == SessionType.VIDEO) {
                if (afAvailabilities.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                    available = true;
                } else if (afAvailabilities.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    available = true;
                } else if (afAvailabilities.contains(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                    available = true;
                }
            } else {
                if (afAvailabilities.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    available = true;
                }  else if (afAvailabilities.contains(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                    available = true;
                }
            }
        }
        mCamParam.setSupportAutoFocus(available);
    }

    @Override
    public void closeCamera() {
        // Waiting first, for at most one second, lets a running focus request finish before the
        // use cases are unbound.
        waitForFocus();
        releaseCamera();
    }

    private void releaseCamera() {
        try {
            // Joining the open thread first means it cannot replace the use cases after they are
            // unbound here.
            waitForOpenThread();
            stopPreview();
            CameraX.unbindAll();
            // Nulling preview also makes any bind still queued on the handler skip itself, since
            // its captured preview no longer matches.
            preview = null;
            imageAnalysis = null;
            imageCapture = null;
            Camera2Util.releaseByteArrays();
            LogUtils.log(TAG, "stopCamera finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until the open thread finishes its camera2 queries.
     */
    private void waitForOpenThread() {
        if (openThread != null && openThread.isAlive()) {
            ThreadUtil.joinThreadSilently(openThread);
        }
    }

    private void waitForFocus() {
        if (focusFuture != null && !focusFuture.isDone()) {
            try {
                LogUtils.trace(TAG, "Wait for focus done!");
                // A timeout or failure is caught and printed; closing then proceeds anyway.
                focusFuture.get(1000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.trace(TAG, "Focus done!");
        }
    }


    private void detachListeners() {
        if (imageAnalysis != null) {
            imageAnalysis.setAnalyzer(null);
        }
        if (preview != null) {
            preview.setOnPreviewOutputUpdateListener(null);
        }
    }

    @Override
    public void startPreview() {
        // Posted so it always runs on the main thread, after the open message that triggered it
        // has been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    // Repeated calls are ignored until stopPreview or capturePicture clears
                    // previewRunning.
                    if (previewRunning) {
                        return;
                    }
                    if (mSizeScreen.mWidth == 0 || mSizeScreen.mHeight == 0) {
                        return;
                    }
                    if (preview != null && imageAnalysis != null && imageCapture != null) {
                        // All three use cases must be bound; otherwise nothing changes and
                        // previewRunning stays false.
                        if (CameraX.isBound(preview) && CameraX.isBound(imageAnalysis)
                                && CameraX.isBound(imageCapture)) {
                            attachListeners();
                            // Resets AF tracking so focus results from an earlier session are not
                            // used for this one.
                            lastFrameNumber = -1;
                            focusMode = null;
                            if (mCamParam.isSupportAutoFocus()) {
                                cancelAutoFocus();
                            }
                            // Reapplies the stored flash to the newly bound preview and capture
                            // use cases.
                            applyFlash(mCamParam.getFlash());
                            if (mCameraCallback != null) {
                                mCameraCallback.onPreviewSizeReady();
                            }
                            // Setting IDLE here is what allows processPreviewFrame to report the
                            // first available frame.
                            mCamParam.setCameraState(CameraState.STATE_IDLE);
                            previewRunning = true;
                            Log.d(TAG, "startPreview success");
                            Log.e(TAG, "Current Camera Params: " + mCamParam.toString());
                        } else {
                            LogUtils.trace(TAG, "Analysis or Capture UseCase NOT bound.");
                        }
                        } else {
                        LogUtils.trace(TAG, "Analysis or Capture UseCase NOT initialized.");
                    }
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        // Runs at most once per session: the STOPPED state makes further calls return early until
        // startPreview sets IDLE again.
        synchronized (syncLock) {
            if (mCamParam.getCameraState() == CameraState.STATE_PREVIEW_STOPPED) {
                return;
            }
            cancelAutoFocus();
            detachListeners();
            mCamParam.setCameraState(CameraState.STATE_PREVIEW_STOPPED);
            // Clearing the flag lets the next session's first frame report the preview as
            // available again.
            mCamParam.setPreviewAvailable(false);
            previewRunning = false;
            if (mCameraCallback != null) {
                mCameraCallback.onPreviewStopped();
            }
        }
    }

    /**
     * Does nothing when the camera list is empty or unreadable. BACK switches to FRONT and any
     * other facing switches to BACK, then the camera is reopened with the same session type; the
     * switching flag is cleared on the first frame of the new preview.
     */
    @Override
    public void switchCamera() {
        int cameraCount = 0;
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            cameraCount = cameraIds.length;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (cameraCount == 0) {
            return;
        }

        LogUtils.log(TAG, "Switch Camera");

        mCamParam.setInSwitching(true);
        setFacing((mCamParam.getFacing() == Facing.BACK) ? Facing.FRONT : Facing.BACK);
        openCamera(mCamParam.getSessionType());
    }

    @Override
    public boolean isFlashSupport() {
        // Returns false when no camera has been opened yet or the flash-available key is absent.
        return cameraCharacteristics == null ? false :
                cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == null ?
                        false : cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public boolean isFlashModeSupport(Flash mode) {
        // Needs a flash unit first; each mode then maps to an AE mode: ON to always-flash, OFF to
        // plain AE on, AUTO to auto-flash, and TORCH only needs the flash unit.
        if (mode == null || cameraCharacteristics == null) {
            return false;
        }
        // 先检测是否有支持
        if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != Boolean.TRUE) {
            return false;
        }
        int[] flashModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        // Sorting is required for the binary searches below.
        Arrays.sort(flashModes);
        if (mode == Flash.ON) {
            if (Arrays.binarySearch(flashModes, CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0) {
                return true;
            }
        } else if (mode == Flash.OFF) {
            if (Arrays.binarySearch(flashModes, CameraCharacteristics.CONTROL_AE_MODE_ON) >= 0) {
                return true;
            }
        } else if (mode == Flash.AUTO) {
            if (Arrays.binarySearch(flashModes, CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH) >= 0) {
                return true;
            }
        } else if (mode == Flash.TORCH) {
            return true;
        }

        return false;
    }

    /**
     * Frames can arrive at a size other than the one chosen; the actual size is then adopted, e.g.
     * chosen 1280x720 but frames of 1920x1080 set the preview to 1920x1080, recompute the clip and
     * notify again.
     */
    private void onAnalysisSizeChanged(int w, int h) {
        Size sizePreview = mCamParam.getSizePreview();
        if (w != sizePreview.mWidth || h != sizePreview.mHeight) {
            Log.e(TAG, "CameraX Preview Analyze预览尺寸与计算出来的预览尺寸不一样不一样！！！ " +
                    "analyze size : " + w + "x" + h + " preview size: " + mCamParam.getSizePreview().toString());
            mCamParam.setSizePreview(w, h);
            updateClipSize();
            if (mCameraCallback != null)
            {
                mCameraCallback.onPreviewSizeReady();
            }
        }
    }
}
