/*
 * Runs a camera preview through a render engine and passes each preview frame to a video recorder,
 * a hand detector and a face detector. Opening the camera waits for the view to have a measured
 * size: onSizeChanged stores that size, and onResumeRender either opens the camera at once or
 * posts the open to run later. Before each preview starts, beforeStartPreview computes the
 * viewport, the rotation, flip and crop transform, and the content size from the camera's preview
 * size and the 16:9 aspect ratio. While renderState is 3, preview bytes go to the engine; when it
 * is 2, OES texture frames are used. Rendered textures go to the encoder only while recording.
 */
package com.cydelor.fxcapture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.lanrovo.camerabase.CameraFactory;
import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.base.CameraSizeUtil;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.utils.CameraConfig;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.fxcapture.interfaces.OnHandDetectListener;
import com.cydelor.fxcapture.recorder.CaptureRecorder;
import com.cydelor.opengllib.surface.OESSurface;
import com.cydelor.render.Viewport;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.provider.impl.DefaultResProvider;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.render.source.FrameSource;
import com.cydelor.videocoder.recorder.RecorderCallback;
import com.cydelor.videocoder.recorder.VideoRecorderManager;

import java.util.Arrays;

/**
 * Camera preview view that renders camera frames and feeds them to the recorder,
 * the hand detector and the face detector.
 */
@SuppressWarnings({ "unused", "FieldCanBeLocal" })
public class FxCameraView extends UFRenderView implements UFRenderView.OnRenderListener,
        UFRenderView.OnFrameSizeChangedListener, UFRenderView.OnRenderOutputListener,
        SurfaceTexture.OnFrameAvailableListener,
        FrameCallback, CameraCallback {

    // Recorder
    private VideoRecorderManager videoRecorder;
    // Owned by videoRecorder, which drives it; it is kept here so bitrate settings can still reach
    // it.
    private CaptureRecorder captureRecorder;
    // Processor
    private FaceDetector faceDetector;
    private HandDetector handDetector;
    private ParamFace faceParam;
    // Camera
    private Flash flashMode = Flash.OFF;
    private AbsCameraController cameraController;
    private CamParam camParam;
    private final Size previewSize = new Size(0, 0);
    private Point aspectRatio = new Point(16, 9);
    private int displayMode = 0;
    // Render: 3 for camera byte frames, 2 for OES texture frames
    private volatile int renderState = 3;
    // Both frame sources are reused for every frame, and only their data, texture and size fields
    // change from one frame to the next.
    private final FrameSource cameraFrame = new FrameSource(3);
    private final FrameSource textureFrame = new FrameSource(2);
    private final ParamAffineTransform transform = new ParamAffineTransform();
    private int[] viewport;
    private final OESSurface oesSurface = new OESSurface();
    // state
    private volatile boolean faceDetecting = false;
    // Set by enablePictureCapture; while true, every preview frame is also sent to the face
    // detector.
    private volatile boolean capturing = false;
    // Stops onPauseRender from pausing and closing the camera a second time when it is called
    // again without a resume in between.
    private boolean paused = false;

    // Each init step sets up its own fields, and the detectors are also created lazily later if
    // they have been released.
    public FxCameraView(Context context, Facing facing, boolean isLaunch) {
        super(context);
        // Init render engine.
        initRenderEngine();
        // Init camera.
        initCamera(facing);
        // Init recorder.
        initRecorder(isLaunch);
        // Init hand detector.
        initHandDetector(context);
        // Init face detector.
        initFaceDetector(context);
    }

    // Recorder
    @SuppressWarnings("unused")
    public void setVideoRecorderCallBack(RecorderCallback callback){
        if(isNotNull(videoRecorder)){
            videoRecorder.getController().setCallback(callback);
        }
    }

    @SuppressWarnings("unused")
    public void setRecordControllerFinish(){
        if(isNotNull(videoRecorder)){
            videoRecorder.getController().finish();
        }
    }

    @SuppressWarnings("unused")
    public void startRecord(String path, int orientation) {
        Log.d("FxCameraView", "start record path: " + path);
        // Queued with queueEvent so the recorder starts in sequence with the render callbacks that
        // call encodeFrame.
        queueEvent(() -> doStartRecord(orientation, path));
        // Flash requested through setFlash only takes effect here: torch on the back camera, and
        // always off on the front camera.
        cameraController.setFlash(camParam.isFrontCamera() ? Flash.OFF : flashMode);
    }

    private void doStartRecord(int orientation, String path) {
        videoRecorder.setOrientation(orientation);
        videoRecorder.start(path);
    }

    /**
     * Stop video recording
     */
    public void stopRecord() {
        queueEvent(this::doStopRecord);
        // The torch is switched off right away, while the recorder stop itself is queued behind
        // any pending render work.
        cameraController.setFlash(Flash.OFF);
    }

    private void doStopRecord() {
        videoRecorder.stop();
    }

    @SuppressWarnings("unused")
    public void setBitrateRatio(float ratio) {
        if (isNotNull(captureRecorder)) {
            captureRecorder.setBitrateRatio(ratio);
        }
    }

    // Life cycle
    @Override
    public void onResumeRender() {
        super.onResumeRender();
        paused = false;

        // openCamera sizes the camera from the view size, so the camera opens at once only when
        // onSizeChanged has already run. Otherwise the open is posted to run later on the UI
        // thread.
        if (previewSize.mWidth != 0 && previewSize.mHeight != 0) {
            if (isNotNull(cameraController)) {
                openCamera();
                cameraController.onResume();
            }
        } else {
            post(this::resumeCamera);
        }
    }

    @Override
    public void onPauseRender() {
        if (!paused) {
            super.onPauseRender();

            if (isNotNull(cameraController)) {
                closeCamera();
                cameraController.onPause();
            }
        }
        paused = true;
    }

    @Override
    public void onDestroyRender() {
        // The detectors are set to null so a later listener or frame builds fresh ones through the
        // lazy init paths.
        super.onDestroyRender();
        if (isNotNull(videoRecorder)) {
            videoRecorder.release();
        }
        if (isNotNull(cameraController)) {
            cameraController.onDestroy();
        }
        if (isNotNull(oesSurface)) {
            oesSurface.release();
        }
        if (isNotNull(handDetector)) {
            handDetector.release();
            handDetector = null;
        }
        if (isNotNull(faceDetector)) {
            faceDetector.release();
            faceDetector = null;
        }

    }

    // Function
    public void switchCamera() {
        LogUtil.info("FxCameraView", "switchCamera");
        cameraController.switchCamera();
    }

    public Facing getFacing() {
        return camParam.getFacing();
    }

    public void setFlash(boolean isFlash) {
        flashMode = isFlash ? Flash.TORCH : Flash.OFF;
    }

    /**
     * Set listener for hand detection.
     */
    public void setOnHandDetectListener(OnHandDetectListener listener) {
        // Once onDestroyRender has set the detector to null, setting a listener creates a new one
        // first.
        if (isNull(handDetector)) {
            initHandDetector(getContext());
        }
        handDetector.setOnHandDetectListener(listener);
        // Despite its name, this flag decides whether onPreviewFrame sends frames to the hand
        // detector; a null listener stops those frames.
        faceDetecting = listener != null;
    }

    // Camera
    @Override
    public void onStartPreview() {
        LogUtil.info("FxCameraView", "onStartPreview");
        startRender();
    }

    @Override
    public void onStopPreview() {
        LogUtil.info("FxCameraView", "onStopPreview");
        stopRender();
    }

    @Override
    public void beforeStartPreview() {
        LogUtil.info("FxCameraView", "beforeStartPreview");
        // Viewport, transform and content size depend on the new preview size and rotation, so
        // they are recomputed before each preview start, for example after switchCamera.
        updateRenderParam();
        requestRenderFrame();
        applyFlash();
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onCamParamChanged(CamParam camParam) {
        if (isNotNull(faceDetector) && isNotNull(camParam)) {
            // The face detector needs the facing and both rotations to read frames the right way
            // up.
            faceDetector.setCameraInfo(camParam.isFrontCamera(), camParam.getRotCamera(), camParam.getRotDevice());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // The same byte array goes to the hand detector, the face detector and the render engine,
        // in that order.
        if (faceDetecting) {
            sendFrameToDetector(data, width, height);
        }

        if (capturing) {
            onPictureFrame(data, width, height);
        }

        if (isCameraState()) {
            LogUtil.verbose("FxCameraView",
                    "bytes length: " + data.length + " width: " + width + " height: " + height);

            cameraFrame.data = data;
            cameraFrame.size = new Point(width, height);
            // Format 1 marks cameraFrame as a byte frame, as opposed to textureFrame, which holds
            // an OES texture id.
            cameraFrame.format = 1;

            getEngine().setFrameSource(cameraFrame);
            requestRenderFrame();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, int width, int height, int stride) {
        // Do nothing.
    }

    @Override
    public void onFocus(PointF focusPoint) {
        // Do nothing.
    }

    @Override
    public void onCameraOpened() {
        // Do nothing.
    }

    @Override
    public void afterStopPreview() {
        // Do nothing.
    }

    private void openCamera() {
        // The camera is asked for a size based on the longer side of the view; for example, a
        // 1080x1920 view asks for a target height of 1920.
        int size = Math.max(previewSize.mWidth, previewSize.mHeight);
        Log.d("FxCameraView", "openCamera targetHeight: " + size);
        CameraConfig.getInstance().setTargetHeight(size);
        // The torch is reset on every open; the torch chosen with setFlash is only applied later,
        // in startRecord.
        camParam.setTorchFlash(false);
        camParam.setRatioClip(aspectRatio);
        cameraController.openCamera(SessionType.PICTURE);
    }

    public void closeCamera() {
        LogUtil.debug("FxCameraView", "closeCamera");
        cameraController.closeCamera();
    }

    private void applyFlash() {
        Flash flash = camParam.getFlash();
        Flash realFlash = camParam.isFrontCamera() ? Flash.OFF : flash;
        cameraController.setFlash(realFlash);
    }

    // Render
    @Override
    public void onRenderOutput(UFRenderView view, int width, int height, int texId) {
        // Called with each rendered output texture; it is encoded only while a recording is
        // running.
        if (videoRecorder.isRecording()) {
            videoRecorder.encodeFrame(width, height, texId);
        }
    }

    @Override
    public void onRenderEnd(UFRenderView view) {
        // Do nothing.
    }

    @Override
    public void onRenderCreate(UFRenderView view) {
        oesSurface.attach();
    }

    @Override
    public void onRenderStart(UFRenderView view) {
        try {
            // In OES state the newest camera image has to be latched into the texture before the
            // engine draws it.
            if (isOesState()) {
                oesSurface.updateTexImage();
            }
            long time = System.currentTimeMillis();
            getEngine().setTimestamp(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRenderRelease(UFRenderView view) {
        oesSurface.detach();
    }

    @Override
    public void onCameraReleased() {
        // Do nothing.
    }

    @Override
    public void onCameraClosed() {
        // Do nothing.
    }

    @Override
    public void onFrameSizeChanged(UFRenderView view, int width, int height) {
        // Do nothing.
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A texture id of 0 or less means the OES surface is not attached yet, so such frames are
        // skipped.
        if (isOesState() && oesSurface.getOESTexId() > 0) {
            LogUtil.trace("FxCameraView",
                    "onFrameAvailable   mOESurface.getOESTexId() is " + oesSurface.getOESTexId());

            textureFrame.textureId = oesSurface.getOESTexId();
            // The frame size comes from the camera preview size, not from the view, since that is
            // the size of the texture's image.
            textureFrame.size.set(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
            getEngine().setFrameSource(textureFrame);
            requestRenderFrame();
        }
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        LogUtil.info("FxCameraView", "onSurfaceTextureCreated");

        // Removing the listener from the previous texture stops its frames from also calling
        // onFrameAvailable.
        if (oesSurface.getSurfaceTexture() != null) {
            oesSurface.getSurfaceTexture().setOnFrameAvailableListener(null);
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(this);
            // The OES texture is rebuilt on the render thread, since attach needs the GL context
            // used by onRenderCreate.
            queueEvent(() -> updateOesTexture(surfaceTexture));
            requestRenderFrame();
        }
    }

    // Face
    public void enablePictureCapture() {
        capturing = true;
    }

    public void disablePictureCapture() {
        capturing = false;
        if (isNotNull(faceDetector)) {
            // Resets the detector so the next capture session starts from a fresh detection state.
            faceDetector.reset();
        }
    }

    private void onPictureFrame(byte[] data, int width, int height) {
        // The face detector may have been released by onDestroyRender, so it is rebuilt here on
        // demand.
        if (isNull(faceDetector)) {
            initFaceDetector(getContext());
        }

        FaceDetector.Frame frame= new FaceDetector.Frame();
        frame.data = data;
        frame.width = width;
        frame.height = height;
        faceDetector.process(frame);
    }

    private void sendFrameToDetector(byte[] data, int width, int height) {
        if (isNull(handDetector)) {
            initHandDetector(getContext());
        }

        int rotation;
        if (camParam.isFrontCamera()) {
            // Front and back cameras combine the device rotation with opposite signs, and the sum
            // is then negated; for example, a back camera at 90 with the device at 0 gives 90,
            // then 270.
            rotation = (360 + camParam.getRotCamera() - camParam.getRotDevice()) % 360;
        } else {
            rotation = (360 + camParam.getRotCamera() + camParam.getRotDevice()) % 360;
        }
        rotation = (360 - rotation) % 360;

        HandDetector.Frame frame = new HandDetector.Frame();
        frame.data = data;
        frame.width = width;
        frame.height = height;
        frame.format = 2050;
        frame.rotation = rotation;
        handDetector.process(frame);
    }

    private void onFaceDetected(int count, float[] faceRect, float[] arrEuler, float[] arrMark106,
                                float[] arrMark66, float[] arrMark3d, float[] arrMat4f,
                                float[] arrMarkIris20) {
        // The detector result arrays are stored by reference in the one reused faceParam; the
        // engine only gets them if face rendering is enabled.
        if (isNotNull(faceParam)) {
            faceParam.count = count;
            faceParam.faceRect = faceRect;
            faceParam.euler = arrEuler;
            faceParam.marks106 = arrMark106;
            faceParam.marks66 = arrMark66;
            faceParam.marks3D = arrMark3d;
            faceParam.transAndScale = arrMat4f;
            faceParam.marksIris20 = arrMarkIris20;

            // Time-stamped from the OES surface so the face data can be matched to a texture
            // frame.
            faceParam.timestamp = oesSurface.getTimestamp();

            if (getEngine().isFaceEnabled()) {
                getEngine().setFaceParam(faceParam);
            }
        }
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    // Init
    private void initCamera(Facing facing) {
        cameraController = CameraFactory.create(getContext());
        cameraController.setCameraCallback(this);
        cameraController.setFrameCallback(this);
        cameraController.setFacing(facing);
        camParam = cameraController.getCamParam();
    }

    private void initFaceDetector(Context context) {
        faceParam = new ParamFace();
        faceDetector = new FaceDetector(context);
        faceDetector.setFaceCallback(this::onFaceDetected);
        faceDetector.start();
    }

    private void initHandDetector(Context context) {
        handDetector = new HandDetector(context);
        handDetector.start();
    }

    private void initRecorder(boolean isLaunch) {
        videoRecorder = new VideoRecorderManager(getContext());
        captureRecorder = new CaptureRecorder(getContext());
        // 60000 ms, so each capture recording is capped at 60 seconds.
        captureRecorder.setMaxRecordDuration(60000L);
        captureRecorder.setLaunchMode(isLaunch);
        videoRecorder.setRecorder(captureRecorder);
    }

    private void initRenderEngine() {
        // 黑色背景
        getEngine().setClearColor(Color.BLACK);
        setOnRenderListener(this);
        setOnFrameSizeChangedListener(this);
        setOnRenderOutputListener(this);
        getEngine().setResProvider(new DefaultResProvider(getContext()));
    }

    private boolean isCameraState() {
        return renderState == 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Update preview size.
        previewSize.mWidth = w;
        // This size feeds openCamera's target height and the viewport, and it stays 0x0 until the
        // first layout.
        previewSize.mHeight = h;
        LogUtil.debug("FxCameraView",
                "onSizeChanged: w=" + w + "--h=" + h + "--oldw=" + oldw + "--oldh=" + oldh);
    }

    private boolean isOesState() {
        return renderState == 2;
    }

    private void resumeCamera() {
        if (isNotNull(cameraController)) {
            openCamera();
            cameraController.onResume();
        }
    }

    private void updateOesTexture(SurfaceTexture surfaceTexture) {
        oesSurface.reset();
        oesSurface.setSurfaceTexture(surfaceTexture);
        oesSurface.attach();
    }

    private void updateRenderParam() {
        LogUtil.info("FxCameraView",
                "updateRenderParam: " + camParam.getRotCamera() + " " + !camParam.isFrontCamera());

        // Update render info.
        updateViewport();
        // updateViewport has to run first, since updateContentSize reads the viewport array that
        // it fills in.
        updateTransform();
        updateContentSize();
    }

    private void updateTransform() {
        int rotation = camParam.getRotCamera();
        boolean flipX = false;
        // Only the back camera image is flipped vertically; the front camera image is left as it
        // is.
        boolean flipY = !camParam.isFrontCamera();

        // Calculate rotation and mirror operation.
        transform.setRotate(rotation);
        transform.setFlip(flipX, flipY);

        // Calculate crop rect.
        Point texSize = new Point(
                camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
        RectF rect = calcCropRect(texSize, rotation);
        // calcCropRect measures top from the top edge, while setCrop takes y from the bottom; for
        // a rect with top 0.1 and height 0.8 that gives y = 1 - 0.8 - 0.1 = 0.1.
        transform.setCrop(rect.left, 1.0f - rect.height() - rect.top, rect.width(), rect.height());

        // Apply transform param.
        getEngine().setTransform(transform);
        LogUtil.info("FxCameraView", "transform: " + transform.toString());
    }

    private void updateContentSize() {
        Log.d("FxCameraView", "source previewSize: " + camParam.getSizePreview());
        Point sourceSize = new Point(
                camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
        Point targetSize = transform.getCropSize(sourceSize);
        // Entries 2 and 3 of the viewport array are used as its width and height.
        Point viewportSize = new Point(viewport[2], viewport[3]);
        // 使用viewport宽高作为内容尺寸，并对齐到4的倍数
        targetSize.set(viewportSize.x, viewportSize.y);
        // Rounds down to a multiple of 4; for example, a 1082x1923 viewport gives a 1080x1920
        // content size.
        targetSize.x = (targetSize.x / 4) * 4;
        targetSize.y = (targetSize.y / 4) * 4;
        getEngine().setContentSize(targetSize.x, targetSize.y);

        Log.w("FxCameraView", "contentSize: " + targetSize);
    }

    // Returns a centred crop that fits the 16:9 aspect ratio, in 0..1 coordinates of the texture
    // as seen after rotation. Example: a 1440x1080 texture at rotation 90 gives a crop of
    // 1440x810, swapped to 810x1440 in a 1080x1440 frame, so the rect is (0.125, 0, 0.875, 1).
    private RectF calcCropRect(Point texSize, int rotation) {
        int width = texSize.x;
        int height = texSize.y;
        float picAspect = aspectRatio.y * 1.0f / aspectRatio.x;
        float texAspect = height * 1.0f / width;

        float cropWidth, cropHeight;
        // When the texture is relatively taller than the target, the full width is kept and the
        // height is cut; otherwise the full height is kept and the width is cut.
        if (picAspect < texAspect) {
            cropWidth = width;
            cropHeight = cropWidth * picAspect;
        } else {
            cropHeight = height;
            cropWidth = cropHeight / picAspect;
        }


        // At 90 or 270 degrees the image is seen sideways, so both the crop and the texture sizes
        // swap axes before being normalised.
        if (rotation == 90 || rotation == 270) {
            float temp = cropWidth;
            cropWidth = cropHeight;
            cropHeight = temp;
            int t = width;
            width = height;
            height = t;
        }

        float left = (width - cropWidth) * 0.5f / width;
        float top = (height - cropHeight) * 0.5f / height;

        return new RectF(left, top, left + cropWidth / width, top + cropHeight / height);
    }

    private void updateViewport() {
        // The viewport is computed from the view size, not the camera size, and is fitted to
        // aspectRatio in displayMode 0.
        viewport = CameraSizeUtil.calcDisplayViewport(previewSize, aspectRatio, displayMode);
        getEngine().setViewport(new Viewport(viewport));
        Log.d("FxCameraView", "Viewport: " + Arrays.toString(viewport));
    }

}
