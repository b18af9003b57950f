/*
 * Camera preview view that feeds camera byte frames, or frames from a SurfaceTexture, into the
 * render engine. It runs face tracking on each camera frame and passes every rendered output
 * texture to a video recorder. Camera controller callbacks drive it: once the preview size is
 * known, the viewport, rotation, flip and crop are computed from the preview ratio. Render
 * lifecycle calls open, pause and release the camera. GL-side work such as binding textures,
 * recording and releasing is queued with queueRenderEvent, and a frame size change is held until
 * the preview runs.
 */
package com.cydelor.stickersdk.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.base.CameraSizeUtil;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.rttracker.RTResultFace;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.ScreenSize;

import java.util.Arrays;

public class BaseCameraView extends UFRenderView implements UFRenderView.OnRenderListener,
    UFRenderView.OnFrameSizeChangedListener, UFRenderView.OnRenderOutputListener,
    com.lanrovo.camerabase.callback.CameraCallback,
    com.lanrovo.camerabase.callback.FrameCallback,
    SurfaceTexture.OnFrameAvailableListener {

    protected AbsCameraController cameraController;

    protected CamParam camParam;

    protected boolean isPreviewing = false;

    protected com.cydelor.videocoder.recorder.VideoRecorder recorder;

    protected com.cydelor.rttracker.FaceTracker faceTracker;

    /**
     * Render sources for the two input kinds. The constructor argument matches the srcType values:
     * 3 for camera byte frames and 2 for a texture.
     */
    private final com.cydelor.render.source.RenderSource cameraSource = new com.cydelor.render.source.RenderSource(3);
    private final com.cydelor.render.source.RenderSource textureSource = new com.cydelor.render.source.RenderSource(2);
    private final com.cydelor.opengllib.surface.SurfaceTextureWrapper surfaceHelper = new com.cydelor.opengllib.surface.SurfaceTextureWrapper();
    protected final ParamAffineTransform transform = new ParamAffineTransform();
    /**
     * Volatile because setSrcType writes it while the preview-frame, frame-available and
     * render-draw callbacks read it.
     */
    private volatile int srcType = 3;

    protected Size screenSize;

    protected CameraControllerCallback controllerCallback = null;

    protected int index = 0;

    /**
     * Target aspect as (long side, short side). The constructor replaces the 16:9 default with the
     * screen's height and width.
     */
    private Point previewRatio = new Point(16, 9);
    private int ratioRotate = 0;

    protected int[] viewPort;

    private BaseCameraView.FrameSizeCallback frameSizeCallback;

    private com.cydelor.stickersdk.helper.OverlayHelper stickerHelper;
    private final com.cydelor.rttracker.TrackParam trackParam = new com.cydelor.rttracker.TrackParam();
    protected final ParamFace paramFace = new ParamFace();

    /**
     * Holds the latest frame-size notification until the preview starts. It is guarded by taskLock
     * because both glOnFrameSizeChanged and onPreviewAvailable read and clear it.
     */
    private Runnable pendingTask = null;
    private final Object taskLock = new Object();

    private Watermark watermark;

    public BaseCameraView(Context context) {
        super(context);

        ScreenSize displaySize = AppPrefs.getScreenSize(getContext());
        screenSize = new Size(displaySize.getWidth(), displaySize.getHeight());
        // Height goes in x and width in y, the same order as the (16, 9) default.
        previewRatio.set(screenSize.mHeight, screenSize.mWidth);

        initEngine();
        initCamera();
        initRecorder();
        initTracker();
    }

    private void notifyFrameSize(int width, int height) {
        if (isNotNull(frameSizeCallback)) {
            frameSizeCallback.onFrameSizeChanged(width, height);
        }
    }

    /**
     * Runs as a render event queued by onRenderDestroy. It clears the recorder, tracker and
     * controller fields, so later calls see null and skip them.
     */
    private void releaseResources() {
        if (isNotNull(stickerHelper)) {
            stickerHelper.release();
        }
        if (isNotNull(recorder)) {
            recorder.release();
            recorder = null;
        }
        if (isNotNull(faceTracker)) {
            faceTracker.release();
            faceTracker = null;
        }
        if (isNotNull(cameraController)) {
            cameraController.onDestroy();
            cameraController = null;
        }
        if (isNotNull(surfaceHelper)) {
            surfaceHelper.release();
        }
    }

    private void resumeCameraAfterLayout() {
        if (isNotNull(cameraController)) {
            openCamera();
            cameraController.onResume();
        }
    }

    private void bindSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceHelper.reset();
        surfaceHelper.setSurfaceTexture(surfaceTexture);
        surfaceHelper.init();
    }

    private void recordText(String text) {
        if (isNotNull(recorder)) {
            recorder.startRecord(text);
        }
    }

    /**
     * Stops the recorder. queueStopRecording queues this on the render thread.
     */
    private void resumeRecording() {
        if (isNotNull(recorder)) {
            recorder.stopRecord();
        }
    }

    /**
     * Order matters: the viewport comes first, then the transform, then the crop size, because
     * updateCropSize reads the crop that updateTransform just set.
     */
    private void prepareRender() {
        updateViewport();
        updateTransform();
        updateCropSize();

        requestRenderFrame();
    }

    private void updateTransform() {
        int rotate;
        boolean flipH;

        rotate = camParam.getRotCamera();
        flipH = !camParam.isFrontCamera();

        transform.setRotate(rotate);
        transform.setFlip(false, flipH);

        RectF area = calcContentRect(new Point(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight), rotate);
        // calcContentRect measures top from the top edge. 1 - height - top turns it into a
        // bottom-origin offset, so top 0.125 and height 0.75 give 0.125.
        transform.setCrop(area.left, 1.f - area.height() - area.top, area.width(), area.height());

        getEngine().setAffineTransform(transform);

        Log.d("BaseCameraView", "transform: " + transform.toString());
    }

    private int getDetectRotate() {
        int rotate = 0;
        if (!isNotNull(camParam)) {
            return rotate;
        }

        if (camParam.isFrontCamera()) {
            // The front camera subtracts the device rotation and the back camera adds it, and +360
            // keeps the front result non-negative. For example, front camera 270 with device 90
            // gives 180, and back camera 90 with device 270 gives 0.
            rotate = (camParam.getRotCamera() - camParam.getRotDevice() + 360) % 360;
        } else {
            rotate = (camParam.getRotCamera() + camParam.getRotDevice()) % 360;
        }
        return rotate;
    }

    private void updateCropSize() {
        Point cameraSize = new Point(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
        Point contentSize = transform.getCropSize(cameraSize);

        // Rounds each side down to a multiple of 4, so 1081 x 1918 becomes 1080 x 1916.
        contentSize.x = contentSize.x / 4 * 4;
        contentSize.y = contentSize.y / 4 * 4;
        getEngine().setContentSize(contentSize.x, contentSize.y);

        Log.d("BaseCameraView", "view port = " + Arrays.toString(viewPort)
            + ", preview size = " + cameraSize
            + ", content size = " + contentSize);
    }

    /**
     * 计算content区域
     * @param previewSize 相机预览尺寸
     * @param rotCamera 相机放置方向
     * @return 区域大小归一化
     */
    private RectF calcContentRect(Point previewSize, int rotCamera) {
        // w and h swap the preview's axes, so a 1920 x 1080 preview gives w 1080 and h 1920.
        int w = previewSize.y;
        int h = previewSize.x;
        float ratio = previewRatio.y * 1.f / previewRatio.x;

        float wOfSrc, hOfSrc;

        // When the target's short/long ratio is below the preview's, the long side h is kept and
        // the short side is scaled. Otherwise the short side w is kept and the long side is
        // derived. With previewRatio (4, 3), ratio is 0.75 against w/h 0.5625, so hOfSrc is 1080
        // and wOfSrc is 1440.
        if (ratio < (w * 1.f / h)) {
            wOfSrc = h;
            hOfSrc = wOfSrc * ratio;
        }
        else {
            hOfSrc = w;
            wOfSrc = hOfSrc / ratio;
        }

        float wOfCam, hOfCam;
        // For a 90 or 270 degree camera, the source box is swapped to match the rotated frame.
        // Continuing the example, wOfSrc 1080 and hOfSrc 1440 against a 1080 x 1920 camera give
        // left 0 and top 0.125, so the rect is (0, 0.125, 1, 0.875).
        if (rotCamera == 90 || rotCamera == 270) {
            wOfCam = w;
            hOfCam = h;

            float tmp;

            tmp = wOfSrc;
            wOfSrc = hOfSrc;
            hOfSrc = tmp;
        } else {
            wOfCam = h;
            hOfCam = w;
        }

        float left = (wOfCam - wOfSrc) * 0.5f / wOfCam;
        float top = (hOfCam - hOfSrc) * 0.5f / hOfCam;
        return new RectF(left, top, left + wOfSrc / wOfCam, top + hOfSrc / hOfCam);
    }

    private void updateViewport() {
        // Fills the four ints that onPreviewSizeReady later passes to ViewPort.
        viewPort = CameraSizeUtil.calcDisplayViewport(screenSize, previewRatio, ratioRotate);
        getEngine().setViewport(new com.cydelor.render.RenderViewport(viewPort));
    }

    private void initCamera() {
        cameraController = com.lanrovo.camerabase.CameraControllerFactory.create(getContext());
        cameraController.setCameraCallback(this);
        cameraController.setFrameCallback(this);
        // The front camera is the default until setCameraId picks another facing.
        cameraController.setFacing(Facing.FRONT);

        camParam = cameraController.getCamParam();
    }

    private void initRecorder() {
        stickerHelper = new com.cydelor.stickersdk.helper.OverlayHelper(getContext());
        recorder = new com.cydelor.videocoder.recorder.VideoRecorder(getContext());
        recorder.setEncoder(new com.cydelor.videocoder.recorder.RecordEncoder(getContext()));
        // The encoder gets the same OverlayHelper that releaseResources later releases.
        recorder.getEncoder().setOverlayHelper(stickerHelper);
    }

    private void initEngine() {
        this.getEngine().setBackgroundColor(Color.BLACK);
        this.getEngine().setRenderMode(2);
        this.setOnRenderListener(this);
        this.setOnFrameSizeChangedListener(this);
        this.setOnRenderOutputListener(this);
    }

    private void initTracker() {
        faceTracker = new com.cydelor.rttracker.FaceTracker(getContext());
        faceTracker.setTrackMode(1);
    }

    private boolean isSrcCamera() {
        return srcType == 3;
    }

    private boolean isSrcVideo() {
        return srcType == 2;
    }

    public boolean isInSwitching() {
        if (isNotNull(camParam)) {
            return camParam.isInSwitching();
        }
        return false;
    }

    @Override
    public void onRenderPause() {
        Log.d("BaseCameraView", "onPause");

        super.onRenderPause();

        if (isNotNull(cameraController)) {
            closeCamera();
            cameraController.onPause();
        }
    }

    public void openCamera() {
        if (isNotNull(cameraController)) {
            // The preview target is 1080 wide and as tall as the screen's shorter side. These
            // values go to PreviewSizeConfig, together with the clip ratio, before the controller
            // opens the camera.
            int desiredWidth = 1080;
            int desiredHeight = Math.min(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());

            com.lanrovo.camerabase.util.PreviewSizeConfig.getInstance().setPreviewWidth(desiredWidth);
            com.lanrovo.camerabase.util.PreviewSizeConfig.getInstance().setPreviewHeight(desiredHeight);

            camParam.setRatioClip(previewRatio);

            cameraController.openCamera(SessionType.PICTURE);
        }
    }

    @Override
    public void onRenderResume() {
        super.onRenderResume();

        Log.d("BaseCameraView", "onResume");

        // A zero screen size defers opening to a runnable posted to the view's queue.
        if (screenSize.mWidth != 0 && screenSize.mHeight != 0) {
            if (isNotNull(cameraController)) {
                openCamera();
                cameraController.onResume();
            }
        } else {
            this.post(this::resumeCameraAfterLayout);
        }
    }

    public void startPreview() {
        if (isNotNull(cameraController)) {
            cameraController.startPreview();
        }
    }

    public void stopPreview() {
        if (isNotNull(cameraController)) {
            cameraController.stopPreview();
        }
    }

    public void switchCamera() {
        Log.d("BaseCameraView", "switchCamera");

        if (isNotNull(cameraController)) {
            cameraController.switchCamera();
            // The flash mode held in camParam is applied again after the switch.
            cameraController.setFlash(camParam.getFlash());
        }
    }

    @Override
    public void onRenderDestroy() {
        Log.d("BaseCameraView", "onDestroy");

        // Release is queued on the render thread before super.onRenderDestroy runs, so the surface
        // helper and recorder are freed there.
        this.queueRenderEvent(this::releaseResources);

        super.onRenderDestroy();
    }

    @Override
    public void onCameraOpened() {
        Log.d("BaseCameraView", "============ onCameraOpened ============");

        if (isNotNull(controllerCallback)) {
            controllerCallback.onCameraOpened();
        }
    }

    @Override
    public void onPreviewStopped() {
        Log.d("BaseCameraView", "============ onStopPreview ============");

        // Rendering stops and isPreviewing is cleared, so queueRecordText and canTakePicture
        // refuse from here on.
        stopRendering();
        isPreviewing = false;

        if (isNotNull(controllerCallback)) {
            controllerCallback.onStopPreview();
        }
    }

    @Override
    public void onPreviewAvailable() {
        Log.d("BaseCameraView", "============ onStartPreview ============");

        startRendering();
        isPreviewing = true;
        if (isNotNull(controllerCallback)) {
            controllerCallback.onStartPreview();
        }

        // Runs a frame-size notification that arrived before the preview started, then drops it so
        // it fires only once.
        synchronized (taskLock) {
            if (isNotNull(pendingTask)) {
                pendingTask.run();
                pendingTask = null;
            }
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Detaches this listener from the old texture so its frames no longer trigger
        // onFrameAvailable.
        if (surfaceHelper.getSurfaceTexture() != null) {
            surfaceHelper.getSurfaceTexture().setOnFrameAvailableListener(null);
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(this);

            // Binding touches GL state, so it runs as a render event rather than on the calling
            // thread.
            this.queueRenderEvent(() -> BaseCameraView.this.bindSurfaceTexture(surfaceTexture));

            requestRenderFrame();
        }
    }

    @Override
    public void onCameraClosed() {
        Log.d("BaseCameraView", "============ onCameraClosed ============");
    }

    @Override
    public void onCameraOpenFailed() {
        Log.d("BaseCameraView", "============ onCameraOpenFail ============");
    }

    public int getCaptureFrameOrientation() {
        return camParam.getRotDevice();
    }

    @Override
    public void glOnRenderDraw(UFRenderView renderView) {
        try {
            // Only the texture source needs updateTexImage. Camera frames arrive as byte arrays in
            // onPreviewFrame.
            if (isSrcVideo()) {
                surfaceHelper.updateTexImage();
            }

            long time = System.currentTimeMillis();
            getEngine().setRenderTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void glOnRenderUnInit(UFRenderView renderView) {
        Log.d("BaseCameraView", "============ glOnRenderUnInit ============");

        surfaceHelper.unInit();
    }

    @Override
    public void onPreviewSizeReady() {
        Log.d("BaseCameraView", "============ beforeStartPreview ============");

        prepareRender();
        if (isNotNull(controllerCallback)) {
            // prepareRender has just filled viewPort through updateViewport.
            controllerCallback.onViewPortChanged(new ViewPort(viewPort[0], viewPort[1], viewPort[2], viewPort[3]));
        }
    }

    @Override
    public void onFocusedForCapture() {
        Log.d("BaseCameraView", "============ onAutoFocusFinish ============");
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Tracking runs first, so setFaceParam is called before setRenderSource for the same
        // frame.
        detectFace(data, width, height);

        if (isSrcCamera()) {
            cameraSource.data = data;
            cameraSource.size = new Point(width, height);
            cameraSource.format = 1;
            getEngine().setRenderSource(cameraSource);

            requestRenderFrame();
        }

        if (isNotNull(controllerCallback)) {
            // Device rotation 0 or 180 is reported as vertical. The face data is the shared
            // paramFace, which keeps its last values while detection is off.
            int orientation = camParam.getRotDevice();
            controllerCallback.onFaceDetected(paramFace, camParam.isFrontCamera(), orientation == 0 || orientation == 180);
        }
    }

    @Override
    public void glOnFrameSizeChanged(UFRenderView renderView, int width, int height) {
        Log.d("BaseCameraView", "============ glOnFrameSizeChanged ============");

        synchronized (taskLock) {
            // Only the latest size is kept. If the preview is already running it is sent at once;
            // otherwise onPreviewAvailable sends it.
            pendingTask = () -> notifyFrameSize(width, height);
            if (isPreviewing()) {
                pendingTask.run();
                pendingTask = null;
            }
        }
    }

    @Override
    public void onCamParamChanged(CamParam camParam) {

    }

    @Override
    public void glOnRenderEnd(UFRenderView renderView) {

    }

    public void closeCamera() {
        Log.d("BaseCameraView", "closeCamera");

        if (isNotNull(cameraController)) {
            cameraController.closeCamera();
        }
    }

    @Override
    public void onManualFocus(PointF pointF) {
        Log.d("BaseCameraView", "============ OnManualFocus ============");
    }

    protected void detectFace(byte[] data, int width, int height) {
        if (!getEngine().isFaceDetectEnabled()) {
            return;
        }

        if (isNull(faceTracker)) {
            // Recreates the tracker if releaseResources has cleared it.
            initTracker();
        }

        trackParam.data = data;
        trackParam.width = width;
        trackParam.height = height;
        trackParam.imageRotate = camParam.getRotCamera();
        // Combines camera mount and device rotation through getDetectRotate, while imageRotate
        // keeps the camera rotation alone.
        trackParam.detectRotate = getDetectRotate();

        RTResultFace resultFace = faceTracker.track(trackParam);

        paramFace.count = resultFace.getFaceCount();
        paramFace.imageRotate = trackParam.imageRotate;
        paramFace.detectRotate = trackParam.detectRotate;
        paramFace.timestamp = System.currentTimeMillis();
        paramFace.marks106 = resultFace.getMarks106();
        paramFace.marks66 = resultFace.getMarks66();
        paramFace.marks3D = resultFace.getMarks3D();
        paramFace.marksIris20 = resultFace.getMarksIris20();
        paramFace.euler = resultFace.getEuler();
        paramFace.faceRect = resultFace.getFaceRect();
        paramFace.transAndScale = resultFace.getTransAndScale();

        getEngine().setFaceParam(paramFace);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A non-positive id means the surface helper has no texture yet, so the source is left
        // unchanged.
        if (isSrcVideo() && surfaceHelper.getTextureId() > 0) {
            textureSource.textureId = surfaceHelper.getTextureId();
            textureSource.size.set(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
            getEngine().setRenderSource(textureSource);

            requestRenderFrame();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, int width, int height, int orientation) {
        Log.d("BaseCameraView", "============ onPictureCaptured ============");
    }

    @Override
    public void glOnRenderOutput(UFRenderView renderView, int texture, int textureWidth, int textureHeight) {
        try {
            // recorder is null after releaseResources, and the resulting NullPointerException is
            // caught and printed.
            recorder.encodeFrame(texture, textureWidth, textureHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void glOnRenderInit(UFRenderView renderView) {
        Log.d("BaseCameraView", "============ glOnRenderInit ============");

        // Creates the surface helper's GL objects on each render init. glOnRenderUnInit undoes
        // this, and bindSurfaceTexture repeats it after reset.
        surfaceHelper.init();
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        Log.d("BaseCameraView", "============ onSwitchFinish ============");

        if (isNotNull(controllerCallback)) {
            controllerCallback.onSwitchFinished();
        }
    }

    public void setCameraControllerCallback(CameraControllerCallback cb) {
        this.controllerCallback = cb;
    }

    public void setCameraId(int cameraId) {
        if (isNotNull(cameraController) && isNotNull(camParam)) {
            // Switches camParam to the new id only long enough to read its facing. It then
            // restores the old id and lets setFacing change the camera.
            int orgCameraId = camParam.getCameraId();

            camParam.setCameraId(cameraId);
            Facing facing = camParam.getFacing();

            camParam.setCameraId(orgCameraId);
            cameraController.setFacing(facing);
        }
    }

    public void setFrameSizeCallback(BaseCameraView.FrameSizeCallback cb) {
        this.frameSizeCallback = cb;
    }

    public void setPreviewRatio(Point ratio, int angle) {
        Log.d("BaseCameraView", "setPreviewRatio " + ratio.toString());

        previewRatio = ratio;
        ratioRotate = angle;

        // Reopens the camera so the new ratio reaches camParam through setRatioClip.
        openCamera();
    }

    public void setSrcType(int type) {
        srcType = type;
        requestRenderFrame();
    }

    public void setTrackPrecisionType(int type) {
        if (isNotNull(faceTracker) && faceTracker.getPrecisionType() != type) {
            faceTracker.setPrecisionType(type);
        }
    }

    public void queueRecordText(String text) {
        // Ignored when there is no controller or no running preview. The recorder call itself runs
        // on the render thread.
        if (isNull(cameraController) || !isPreviewing) {
            return;
        }

        this.queueRenderEvent(() -> recordText(text));
    }

    public void queueStopRecording() {
        this.queueRenderEvent(this::resumeRecording);
    }

    public void setWaterMark(Watermark watermark) {
        // Null and the watermark already set are ignored. The watermark is only stored here.
        if (watermark == null || watermark == this.watermark) {
            return;
        }

        this.watermark = watermark;
    }

    public boolean canTakePicture() {
        if (cameraController == null) {
            return false;
        }

        if (!isPreviewing) {
            return false;
        }

        if (camParam.isInSwitching()) {
            return false;
        }

        // A snapshot in progress or a stopped preview also blocks capture, as do a missing
        // controller, no running preview and a camera switch in progress.
        if (camParam.getCameraState() == CameraState.STATE_SNAPSHOT_IN_PROGRESS
            || camParam.getCameraState() == CameraState.STATE_PREVIEW_STOPPED) {
            return false;
        }

        return true;
    }

    public boolean isFlashSupported() {
        return isNotNull(cameraController) && cameraController.isFlashSupport();
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public boolean isFlashModeSupported(Flash flash) {
        boolean result = false;

        if (isNotNull(cameraController)) {
            result = cameraController.isFlashModeSupport(flash);
        }

        return result;
    }

    protected static boolean isNotNull(Object obj) {
        return obj != null;
    }

    protected static boolean isNull(Object obj) {
        return obj == null;
    }

    public interface CameraControllerCallback {
        void onCameraOpened();

        void onStopPreview();

        void onStartPreview();

        void onSwitchFinished();

        void onFlashChanged(boolean isOn);

        void onZoomChanged(float zoom);

        void onViewPortChanged(ViewPort viewPort);

        void onFaceDetected(ParamFace faceInfos, boolean isFront, boolean isVertical);
    }

    public interface FrameSizeCallback {
        void onFrameSizeChanged(int width, int height);
    }
}
