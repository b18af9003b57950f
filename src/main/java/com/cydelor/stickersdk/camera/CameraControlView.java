/*
 * Drives photo capture, video recording and tap-to-focus on top of a base camera view, and passes
 * sticker, filter and sound-effect work to an effect controller. A photo is taken in one of two
 * modes. Screen mode renders the current effect frame into an off-screen draw item on the render
 * thread. Normal mode asks the camera for a full picture, uploads its bytes as a still source,
 * runs face detection on it and renders it through the same draw item. Both paths save the bitmap
 * to a temporary path, hand it to an optional render provider, and report the path or null to the
 * capture callback on the UI thread. Focus taps are mapped by FocusAreaMapper, which calls back
 * applyFocusArea with camera coordinates.
 */
package com.cydelor.stickersdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.lanrovo.camerabase.camera1.Camera1Util;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.core.EffectConfig;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.TextureCropUtil;
import com.cydelor.render.param.RenderParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.render.source.Material;
import com.cydelor.stickersdk.adapter.RenderProvider;
import com.cydelor.stickersdk.helper.EffectController;
import com.cydelor.stickersdk.helper.snippet.StickerGroupLoader;
import com.cydelor.stickersdk.helper.snippet.StickerSnippet;
import com.cydelor.stickersdk.soundeffect.SoundEffect;
import com.cydelor.util.AppPrefs;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;

public class CameraControlView extends BaseCameraView {

    private static final String TAG = CameraControlView.class.getSimpleName();

    public interface PhotoCaptureCallback {
        void onCaptured(String imagePath);
    }

    private final EffectController stickerHelper;
    private final FocusAreaMapper focusHelper;
    private RenderProvider renderProvider;

    private PhotoCaptureCallback captureCallback;
    private int style = 1;

    /**
     * Holds the highest face count seen while recording is active. It is reset to 0 by
     * capturePhoto and queueRecordText, and read through getFaceNum. It is volatile so that a
     * value written on one thread is visible to readers on another.
     */
    private volatile int faceCount = 0;
    private volatile boolean faceTrackingActive = false;

    // 防止上一次拍照未完成时再次触发拍照
    private boolean captureReady = true;

    /**
     * Screen mode is the default. Several methods act only in normal mode: setFlashMode forwards
     * the flash to the camera, and notifyCaptureResult and startPreview set captureReady back to
     * true.
     */
    private CaptureMode captureMode = CaptureMode.CAPTURE_MODE_SCREEN;

    private TextureCropUtil textureCropper = null;
    private Collage collage = null;

    private Flash flashMode = Flash.OFF;

    /**
     * The value 0 means no capture draw item exists yet. Whichever capture path runs first creates
     * the item with addDrawItem, and both paths reuse it afterwards.
     */
    private int bitmapItemId = 0;

    public CameraControlView(Context context) {
        super(context);
        // Passing applyFocusArea as the listener means every focus rect the mapper computes goes
        // straight to the camera controller.
        focusHelper = new FocusAreaMapper(context, this::applyFocusArea);
        stickerHelper = new EffectController(this);
    }

    private void releaseResources() {
        if (isNotNull(textureCropper)) {
            textureCropper.onDestroy();
            textureCropper = null;
        }
    }

    /**
     * Both callers pass recycle as true, so the bitmap is unusable once this returns, including
     * for the render provider that received it just before.
     */
    private void saveBitmap(String outputPath, Bitmap result, boolean recycle) {
        BitmapUtil.saveBitmap(result, outputPath);
        if (recycle && !result.isRecycled()) {
            result.recycle();
        }
    }

    @Override
    public void onCameraOpened() {
        super.onCameraOpened();
        // The focus mapping depends on sensor rotation, facing and the view size, so it is rebuilt
        // each time a camera opens.
        updateFocusCamera();
    }

    private void updateFocusCamera() {
        if (isNotNull(camParam)) {
            focusHelper.setRotation(camParam.getRotCamera());
            focusHelper.setMirrored(camParam.isFrontCamera());
            focusHelper.setPreviewRect(new RectF(0, 0, getWidth(), getHeight()));
        }
    }

    public boolean isRecording() {
        return isNotNull(recorder) ? recorder.getVideoRecorder().isRecording() : false;
    }

    private void applyFocusArea(RectF rect) {
        if (isNotNull(cameraController)) {
            // The int casts truncate toward zero, so a mapped edge of -12.7 becomes -12 and 12.7
            // becomes 12.
            cameraController.setFocusArea(new Rect((int) rect.left, (int) rect.top, (int) rect.right,
                    (int) rect.bottom));
        }
    }

    /**
     * 仅当camera支持focus area或metering area时返回true
     */
    private boolean isFocusAreaSupported() {
        // Only cameraController is null-checked, so camParam is expected to be set whenever a
        // controller exists.
        return isNotNull(cameraController)
                && (camParam.isSupportFocusAreas() || camParam.isSupportMeteringAreas());
    }

    private void resetFlash() {
        // Runs one second after prepareFlashCapture switches the back camera to torch, turning the
        // light off again.
        cameraController.setFlash(Flash.OFF);
    }

    private void restoreCaptureState() {
        if (controllerCallback != null) {
            controllerCallback.onFlashChanged(false);
        }
    }

    /**
     * Runs on the UI thread, posted from finishNormalCapture. Restarting preview at the end also
     * resets captureReady through the startPreview override.
     */
    private void notifyCaptureResult(boolean ret, String outputPath) {
        if (captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
            captureReady = true;
        }

        if (captureCallback != null) {
            captureCallback.onCaptured(ret ? outputPath : null);
        }

        //恢复预览
        startPreview();
    }

    private void finishNormalCapture(boolean front, String outputPath, RenderParam bmpRenderParam) {
        Bitmap result;
        boolean ret = false;

        getEngine().setItemEnabled(bitmapItemId, true);
        getEngine().renderFrame();
        getEngine().renderFrame();

        result = getEngine().readBitmap();
        // The provider receives the bitmap, which may be null, before it is saved and recycled. A
        // provider that needs the pixels later must copy them inside render().
        renderToProvider(result, front);

        //保存特效处理后的 bitmap
        if (isNotNull(result)) {
            ret = true;
            saveBitmap(outputPath, result, true);
        }
        //记得释放资源
        bmpRenderParam.reset();
        // The cleared parameters are pushed before the item is disabled, so the next capture
        // starts without the previous rotation or flip. Leaving still mode and disabling the still
        // source let the live preview render again.
        getEngine().updateItemParam(bitmapItemId);
        getEngine().setItemEnabled(bitmapItemId, false);
        getEngine().setStillMode(false);
        getEngine().setStillSourceEnabled(false);

        setDrawToScreenEnabled(true);

        boolean finalRet = ret;
        // The result is reported on the UI thread because this method runs on the render thread.
        // finalRet copies ret so the lambda sees a final value.
        post(() -> notifyCaptureResult(finalRet, outputPath));
    }

    /**
     * Unlike the normal path, this restores only the flash state and the callback. Preview was
     * never stopped, and captureReady is not touched in screen mode.
     */
    private void finishScreenCapture(boolean ret, String outputPath) {
        if (isNotNull(controllerCallback)) {
            controllerCallback.onFlashChanged(isFrontFlashOn());
        }

        if (isNotNull(captureCallback)) {
            captureCallback.onCaptured(ret ? outputPath : null);
        }
    }

    private void captureScreenFrame(String outputPath) {
        boolean ret = false;
        // Drawing to the screen is turned off while the capture item renders, so the off-screen
        // capture frame is not shown on screen.
        setDrawToScreenEnabled(false);

        // 1. 初始化截图材质
        if (bitmapItemId == 0) {
            bitmapItemId = getEngine().addDrawItem(41985, 10000);
        }

        // 2. 初始化截图参数
        RenderParam bmpRenderParam = (RenderParam) getEngine().getItemParam(bitmapItemId);
        // 设置截图方向
        bmpRenderParam.setRotation(camParam.getRotDevice());
        // 设置镜像
        boolean front = !AppPrefs.isMirrorSaved() && camParam.isFrontCamera();
        // Flipping happens only for the front camera when the mirrored image is not saved. The
        // first setFlip argument is true when the device rotation is 0 or 180, and the second when
        // it is 90 or 270. For example, a device rotation of 90 gives setFlip(false, true).
        if (front) {
            int rotation = camParam.getRotDevice();
            bmpRenderParam.setFlip(rotation % 180 == 0, rotation % 180 != 0);
        }
        getEngine().updateItemParam(bitmapItemId);

        // 3. 截图渲染
        Bitmap result;
        getEngine().setItemEnabled(bitmapItemId, true);
        getEngine().renderFrame();
        result = getEngine().readBitmap();

        renderToProvider(result, front);

        // 4. 保存处理后的截图
        if (result != null) {
            ret = true;
            saveBitmap(outputPath, result, true);
        }

        // 5. 释放资源
        bmpRenderParam.reset();
        getEngine().updateItemParam(bitmapItemId);
        getEngine().setItemEnabled(bitmapItemId, false);

        getEngine().renderFrame();

        setDrawToScreenEnabled(true);

        boolean finalRet = ret;
        post(() -> finishScreenCapture(finalRet, outputPath));
    }

    /**
     * Runs on the render thread from onRenderPause, before the sticker and base view are paused.
     */
    private void pauseCropper() {
        if (isNotNull(textureCropper)) {
            textureCropper.onPause();
        }
    }

    /**
     * Runs on the render thread through setCollage. The cropper is created only once and is
     * released by releaseResources when rendering is destroyed.
     */
    private void applyCollage(Collage collage) {
        this.collage = collage;

        if (isNull(textureCropper)) {
            textureCropper = new TextureCropUtil(getContext());
        }
    }

    /**
     * On an exception captureReady stays false. In normal mode it is set true again only by
     * startPreview(), notifyCaptureResult() or a picture callback without a picture.
     */
    private void takePicture() {
        if (isNotNull(cameraController)) {
            try {
                cameraController.capturePicture();
                // captureReady is cleared only after the request is accepted. It stays false until
                // onPictureTaken or notifyCaptureResult reports the outcome.
                captureReady = false;
            } catch (Exception e) {
                e.printStackTrace();
                captureReady = false;
                notifyCaptureFailed();
                Log.e(TAG, "takePicture exception :");
            }
        } else {
            notifyCaptureFailed();
        }
    }

    private void manualFocusAt(float x, float y) {
        if (isNotNull(cameraController)) {
            cameraController.manualFocus(x, y);
        }
    }

    /**
     * Runs on the UI thread, possibly after the flash delay set in capturePhoto. The caller blocks
     * until captureScreenFrame has finished on the render thread. The callback itself arrives
     * later through post.
     */
    private void captureScreen() {
        final String outputPath = AppPrefs.getTempImagePath(getContext(), System.currentTimeMillis());
        Log.d(TAG, "frame capture output: " + outputPath);
        runOnRenderThread(() -> captureScreenFrame(outputPath));
        // 等待截屏完成
        waitForRenderThread();
    }

    private void notifyCaptureFailed() {
        if (isNotNull(captureCallback)) {
            captureCallback.onCaptured(null);
        }
    }

    /**
     * outputRot is 90 when camParam is absent. Otherwise it depends on the picture rotation: with
     * a picture rotation of 90, the front camera gives (270 - 90) % 360 = 180 and the back camera
     * gives (270 + 90) % 360 = 0.
     */
    private void renderToProvider(Bitmap result, boolean front) {
        int outputRot = 90;
        if (isNotNull(camParam)) {
            if (camParam.isFrontCamera()) {
                outputRot = (270 - camParam.getRotPicture()) % 360;
            } else {
                outputRot = (270 + camParam.getRotPicture()) % 360;
            }
        }

        if (renderProvider != null) {
            renderProvider.render(result, front, outputRot);
        }
    }

    public void setFocusView(FocusRenderView focusView) {
        focusHelper.setFocusView(focusView);
    }

    /**
     * The config is applied first, so the precision type reflects the new state. It becomes 2 when
     * the sticker in slot 0 is playing, and 0 otherwise.
     */
    public void setTrackingListener(EffectConfig trackingListener) {
        stickerHelper.applyConfig(trackingListener);

        int type = 0;
        if (stickerHelper.isStickerPlaying(0)) {
            type = 2;
        }
        setTrackPrecisionType(type);
    }

    public void setGroupSceneUserPromptsListener(StickerGroupLoader.PromptListener listener) {
        stickerHelper.setPromptListener(listener);
    }

    @Override
    public void onRenderPause() {
        runOnRenderThread(this::pauseCropper);
        stickerHelper.pauseSticker();
        super.onRenderPause();
    }

    @Override
    public void onRenderResume() {
        super.onRenderResume();
        stickerHelper.resumeSticker();
    }

    public void resumeSticker() {
        stickerHelper.clearSticker();
    }

    public void startRecording() {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().startRecording();
        }
    }

    public void pauseRecording() {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().pauseRecording();
        }
    }

    /**
     * Returns true only when a controller and parameters exist, flash mode is ON and the back
     * camera is in use. In that case the torch is lit, and resetFlash is scheduled to turn it off
     * one second later.
     */
    public boolean prepareFlashCapture() {
        boolean flashActived = isNull(cameraController) || isNull(camParam)
                || Flash.ON != flashMode || camParam.getFacing() != Facing.BACK;
        if (flashActived) {
            return false;
        }

        if (flashMode == Flash.ON && camParam.getFacing() == Facing.BACK) {
            cameraController.setFlash(Flash.TORCH);
        }

        // 1s后取消TORCH
        postDelayed(this::resetFlash, 1000);
        return true;
    }

    /**
     * Sets the capture mode: screen capture or normal camera capture.
     *
     * @param captureMode Screen or Normal mode
     */
    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public void setCollage(Collage collage) {
        runOnRenderThread(() -> applyCollage(collage));
    }

    public void finishRecording() {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().finishRecording();
        }
    }

    /**
     * Only styles 0 and 1 count as the default style, and nothing changes without a recorder.
     */
    public void applyDefaultStyle() {
        if ((style == 1 || style == 0)
                && isNotNull(recorder)) {
            recorder.setVideoSize(-1, -1);
            recorder.setFrameRate(30);
        }
    }

    public void setBgmVolume(float v) {
        stickerHelper.setPlaybackSpeed(v);
    }

    public void setStickerUserPromptsListener(StickerSnippet.StickerCallback stickerCallback) {
        stickerHelper.setStickerCallback(stickerCallback);
    }

    public void setBrightness(float v) {
        if (stickerHelper != null) {
            stickerHelper.setFaceAging(v);
        }
    }

    public void setRenderProvider(RenderProvider provider) {
        renderProvider = provider;
    }

    public SoundEffect getSoundEffect() {
        return stickerHelper.getSoundEffect();
    }

    public void setRenderEnabled(boolean value) {
        getEngine().setStillMode(value);
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        super.onPreviewFrame(data, width, height);

        // Counting happens only between queueRecordText and queueStopRecording, and the maximum is
        // kept. For example, frames with 1, 3 and 2 faces leave faceCount at 3.
        if (faceTrackingActive) {
            if (isNotNull(paramFace) && paramFace.count > faceCount) {
                faceCount = paramFace.count;
            }
        }
    }

    @Override
    public void onManualFocus(PointF point) {
        super.onManualFocus(point);
        if (isNotNull(cameraController) && isNotNull(camParam)) {
            Rect focusCropRegion = cameraController.getFocusCropRegion();
            // The rear flag is the inverse of isFrontCamera. A non-null crop region makes the
            // mapper take its Camera2 path.
            focusHelper.focusAt(point.x, point.y, !camParam.isFrontCamera(), focusCropRegion);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, int width, int height, int format) {
        super.onPictureTaken(data, width, height, format);
        // A picture with data and a positive size goes to normal-mode processing. Any other
        // callback ends the attempt and reports null.
        if (data != null && width > 0 && height > 0) {
            handleNormalCapture(data, width, height);
            return;
        }
        // The capture is over, so a new one may start.
        captureReady = true;
        notifyCaptureFailed();
    }

    @Override
    public void glOnRenderOutput(UFRenderView view, int textureId, int width, int height) {
        if (isNotNull(recorder)) {
            // While recording with a collage and cropper set, only the collage area of the output
            // texture is recorded. Otherwise the base view handles the output. Nothing is
            // forwarded when there is no recorder.
            if (recorder.isRecording() && isNotNull(collage) && isNotNull(textureCropper)) {
                // 按拼图区域裁剪纹理后送入录制
                Texture texture = textureCropper.cropByCollage(new Texture(textureId, width, height), collage);
                recorder.recordTexture(texture.getTexName(), texture.getWidth(), texture.getHeight());
            } else {
                super.glOnRenderOutput(view, textureId, width, height);
            }
        }
    }

    /**
     * Each call replaces the stored callback. The call fails at once when there is no controller,
     * when preview is not running, or when a normal-mode capture is still pending.
     */
    public void capturePhoto(PhotoCaptureCallback callback) {
        faceCount = 0;
        captureCallback = callback;

        if (isNull(cameraController) ||
                !isPreviewing ||
                !captureReady) {
            notifyCaptureFailed();
            return;
        }

        try {
            if (isFrontFlashOn() && isNotNull(controllerCallback)) {
                controllerCallback.onZoomChanged(1.0f);
            }

            switch (captureMode) {
                case CAPTURE_MODE_NORMAL:
                    Log.d(TAG, "capture CAPTURE_MODE_NORMAL");
                    postDelayed(this::takePicture, Camera1Util.getCameraFacing() == 1 && isFrontFlashOn() ? 500 : 0);
                    break;
                case CAPTURE_MODE_SCREEN:
                    Log.d(TAG, "capture CAPTURE_MODE_SCREEN");
                    boolean useFlash = prepareFlashCapture() || isFrontFlashOn();
                    // Screen mode waits 1000 ms when prepareFlashCapture has lit the torch or the
                    // front flash is on. Otherwise it captures without delay.
                    postDelayed(this::captureScreen, useFlash ? 1000 : 0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyCaptureFailed();
        }
    }

    /**
     * Runs on the thread delivering the picture. It stops preview, feeds the picture through the
     * effect engine with face data, sets up the capture item like the screen path, and then blocks
     * while finishNormalCapture runs on the render thread. Any exception reports null to the
     * callback.
     */
    protected void handleNormalCapture(byte[] data, int width, int height) {
        Log.d(TAG, String.format("handleNormalCaptureRet width: %d, height: %d", width, height));
        try {
            stopPreview();
            setDrawToScreenEnabled(false);

            if (isFrontFlashOn()) {
                if (controllerCallback != null) {
                    controllerCallback.onFlashChanged(true);
                }
            } else {
                if (controllerCallback != null) {
                    controllerCallback.onZoomChanged(0.5f);
                }
                postDelayed(this::restoreCaptureState, 100);
            }

            // 1. 上传纹理数据
            Material material = new Material();
            material.type = 3;
            material.data = data;
            material.size.set(width, height);
            getEngine().uploadSource(material);

            // 2. 设置纹理上传区域(按照屏幕区域上传，丢弃屏幕外的数据)
            Point point = transform.getCropSize(material.size);
            // The crop size comes from transform, so only the part of the picture that matches the
            // on-screen area is used.
            getEngine().setCropSize(point);

            // 3. 检测截图中的人脸
            paramFace.reset();
            getEngine().setFaceParam(paramFace);
            int tryCount = 2;
            for (int i = 0; i < tryCount; ++i) {
                detectFace(data, width, height);
            }
            Log.d(TAG, "param face count: " + paramFace.count);
            // 截图没有检测到人脸，插入假数据
            if (paramFace.count < 1) {
                paramFace.count = 1;
                paramFace.timestamp = System.currentTimeMillis();
                paramFace.faceRect = new float[16];
                paramFace.marks106 = new float[848];
                paramFace.marks66 = new float[528];
                paramFace.marks3D = new float[792];
                paramFace.marksIris20 = new float[324];
                paramFace.euler = new float[12];
                paramFace.transAndScale = new float[12];
                getEngine().setFaceParam(paramFace);
            }

            // 4. 初始化截图材质
            if (bitmapItemId == 0) {
                bitmapItemId = getEngine().addDrawItem(41985, 10000);
            }

            // 5. 初始化截图参数
            RenderParam bmpRenderParam = (RenderParam) getEngine().getItemParam(bitmapItemId);
            // 设置截图方向
            bmpRenderParam.setRotation(camParam.getRotDevice());
            // 设置镜像
            boolean front = camParam.isFrontCamera() && !AppPrefs.isMirrorSaved();
            if (front) {
                int rotation = camParam.getRotDevice();
                bmpRenderParam.setFlip(rotation % 180 == 0, rotation % 180 != 0);
            }
            getEngine().updateItemParam(bitmapItemId);

            // 6. 截图渲染
            // 设置时间戳，与渲染时间戳保持一致
            getEngine().setTimestamp(paramFace.timestamp);
            // Waits for work already queued on the render thread before the final render is
            // queued.
            waitForRenderThread();

            final String outputPath = AppPrefs.getTempImagePath(getContext(), System.currentTimeMillis());
            Log.d(TAG, "handleNormalCaptureRet output: " + outputPath);
            runOnRenderThread(() -> finishNormalCapture(front, outputPath, bmpRenderParam));
            waitForRenderThread();
        } catch (Exception e) {
            e.printStackTrace();
            notifyCaptureFailed();
        }
    }

    public void setStickerPath(String path) {
        stickerHelper.loadSticker(path);
    }

    public void setStickerConfigPath(String path) {
        stickerHelper.setStickerPath(path);
    }

    @Override
    public void onRenderDestroy() {
        // Cropper cleanup is queued on the render thread before the base view destroys rendering.
        runOnRenderThread(this::releaseResources);
        if(getSoundEffect() != null) {
            getSoundEffect().release();
        }
        stickerHelper.stopSticker();
        super.onRenderDestroy();
    }

    public void pauseSticker() {
        stickerHelper.release();
    }

    /*start Style setting*/
    public void setStyle(int style) {
        this.style = style;
        // The style value is stored either way, but recorder settings change only when both
        // recorder and controller exist. Style 3 gives 240x240 at 30 fps, style 2 gives 15 fps,
        // styles 0 and 1 use applyDefaultStyle, and any other value changes nothing.
        if (isNotNull(recorder)
                && isNotNull(cameraController)) {
            switch (style) {
                case 3:
                    recorder.setVideoSize(240, 240);
                    recorder.setFrameRate(30);
                    break;
                case 2:
                    recorder.setVideoSize(-1, -1);
                    recorder.setFrameRate(15);
                    break;
                case 1:
                case 0:
                    applyDefaultStyle();
                    break;
                default:
                    break;
            }
        }
    }
    /*end Style setting*/

    public long getMaxRecordDuration() {
        // Returns 0 when there is no recorder.
        return isNotNull(recorder) ? recorder.getVideoRecorder().getMaxRecordDuration() : 0;
    }

    public void setMaxRecordDuration(int second) {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().setMaxRecordDuration(second);
        }
    }

    public void setFilter(Filter filter) {
        stickerHelper.setFilter(filter, 0.65f);
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack recorderCallBack) {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().setVideoRecorderCallBack(recorderCallBack);
        }
    }

    public void setOnRecordPCMListener(OnRecordPCMListener listener) {
        if (isNotNull(recorder)) {
            recorder.getVideoRecorder().setOnRecordPCMListener(listener);
        }
    }

    public boolean isFlashOn() {
        return flashMode == Flash.ON;
    }

    public void setFlashMode(Flash flash) {
        // The mode is kept only when a controller exists. In screen mode it is not sent to the
        // camera, and prepareFlashCapture lights the torch instead.
        if (isNotNull(cameraController)) {
            flashMode = flash;
            if (captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
                cameraController.setFlash(flash);
            }
        }
    }

    public final boolean isFrontFlashOn() {
        return camParam.isFrontCamera() && flashMode == Flash.ON;
    }

    public void setEffectIntensity(float filterStrength) {
        stickerHelper.setFilterStrength(filterStrength);
    }

    public Filter getFilter() {
        return stickerHelper.getFilter();
    }

    public int getFaceNum() {
        return faceCount;
    }

    @Override
    public void queueRecordText(String abc) {
        super.queueRecordText(abc);
        faceCount = 0;
        faceTrackingActive = true;
    }

    @Override
    public void queueStopRecording() {
        super.queueStopRecording();
        faceTrackingActive = false;
    }

    @Override
    public void startPreview() {
        super.startPreview();
        Log.e(TAG, "startPreview. capture mode=" + captureMode);
        // Restarting preview ends a normal-mode capture, so a new one may start.
        if (captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
            captureReady = true;
        }
    }

    /**
     * Returns true only when a focus request was actually sent to the camera.
     */
    public boolean tryManualFocus(float xP, float yP) {
        if (isNull(cameraController) || !isTouchInPreview(xP, yP)) {
            return false;
        }

        if (!isFocusAreaSupported()) {
            return false;
        }

        if (isPreviewing) {
            manualFocusAt(xP, yP);
            return true;
        }

        return false;
    }

    /**
     * xP, yP is the touch coordinate
     */
    public boolean isTouchInPreview(float xP, float yP) {
        // viewPort holds x, y, width and height, with y counted from the bottom of the screen. The
        // x test includes both edges, while the touch y must lie strictly between screen height -
        // y - height and screen height - y. For example, a screen height of 1920 with y 0 and
        // height 1440 accepts a touch y from 481 to 1919.
        if (viewPort == null) {
            return false;
        }

        if (xP < viewPort[0] || xP > viewPort[0] + viewPort[2]) {
            return false;
        }

        int heightSS = screenSize.mHeight;
        if (yP > heightSS - viewPort[1] - viewPort[3] && yP < heightSS - viewPort[1]) {
            return isFocusAreaSupported();
        } else {
            return false;
        }
    }
}
