/*
 * Runs the camera preview on top of a GPU render view. The constructor builds the render component
 * chain (beauty, face shape, makeup, rotate, mirror, filter, stickers, brightness), a Camera1Imp
 * controller and a hidden 1x1 SurfaceView; each surfaceChanged hands that holder to the controller
 * and starts the preview. Camera frames arrive through onImageData and go into the render
 * pipeline. When the controller reports the camera open, onCameraOpened reads the chosen preview
 * and picture sizes, computes the on-screen viewport and sets the surface rotation and mirroring.
 * Resume, size changes and preview-ratio changes all go back through openCamera or restartCamera,
 * and the fields previewRatio, viewWidth/viewHeight and viewPort are shared by these paths.
 */
package com.cydelor.stickersdk.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.camera1.CameraUtil;
import com.lanrovo.camerabase.config.CameraConfig;
import com.lanrovo.camerabase.listener.CameraDataListener;
import com.lanrovo.camerabase.listener.CameraStateListener;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.Quad;
import com.lanrovo.render.engine.util.GpuBeautyConfig;
import com.lanrovo.render.engine.view.RenderSurface;
import com.lanrovo.render.engine.view.RenderView;
import com.cydelor.analytics.Analytics;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.resource.DeviceUtils;
import com.cydelor.resource.ScreenSize;
import com.cydelor.resource.SettingsHelper;

import java.util.Comparator;
import java.util.Locale;

/**
 * RenderView的上层模块，query配置及其他各种模块参数，拍照及录制过程。在RenderView基础上叠加人相关的特效
 *
 * @see RenderView
 */
public class CameraModuleView extends RenderView implements CameraStateListener, RenderSurface.FrameCaptureListener,
        FocusPointController.OnFocusRectListener, CameraDataListener {

    /**
     * setFlashMode only forwards to the controller in CAPTURE_MODE_NORMAL, so under the default
     * SCREEN mode flash changes are ignored.
     */
    public enum CaptureMode {CAPTURE_MODE_NORMAL, CAPTURE_MODE_SCREEN}

    private static final String TAG = CameraModuleView.class.getSimpleName();
    private SurfaceHolder surfaceHolder = null;
    /**
     * Set in onPause2 and cleared in onResume; together with firstResume it decides whether
     * onResume reopens the camera.
     */
    private boolean paused = false;         // Activity状态: 暂停/销毁等等
    /**
     * Created in initCamera; most entry points accept it being null and then do nothing or return
     * false.
     */
    protected CameraController cameraController;     // 相机接口，用于预览拍摄，不负责显示
    // 相机的一些设置值
    // 照片与预览设置
    protected Point previewRatio = new Point(16, 9);
    /**
     * Only set by applyPreviewRatio; when non-null and yOffset is negative, calcViewPort copies it
     * directly into the viewport, and when non-null it also blocks the stretch step.
     */
    protected Rect focusArea = null;        // 指定的显示区域
    /**
     * Non-negative values put the viewport's top edge this many pixels below the top of the view;
     * negative values centre the viewport vertically unless focusArea is set.
     */
    protected int yOffset = 0;              // 相机坐标与openGL坐标转换使用
    /**
     * Starts as the platform default camera id and is replaced by the controller's camera id in
     * onCameraOpened; updateSurfaceRotation treats the value 1 as mirrored for focus coordinates.
     */
    protected int facing = CameraUtil.getDefaultCameraId();   // 当前默认要打开的镜头
    /**
     * Gets rotation, mirroring and the preview rectangle from updateSurfaceRotation, and receives
     * focus points from onFocusPoint.
     */
    protected FocusPointController focusController = null;  // 对焦管理类
    /**
     * Only changed through setFlashStatus and compared with Flash.ON's string in turnOnFlashTorch;
     * it is independent of what setFlashMode applied to the controller.
     */
    protected String flashStatus = "off";        // 当前闪光灯的状态
    // 拍出的照片尺寸，需要根据拍照需求计算，尺寸会尽量大，但能保持预览比列
    protected int pictureWidth = 0;
    /**
     * Both picture dimensions are filled by calcPictureSize from the controller's picture size in
     * onCameraOpened and stay 0 until then.
     */
    protected int pictureHeight = 0;
    // 相机的预览尺寸
    //预览分辨率默认值 1280*720
    protected int previewWidth = 1280;
    /**
     * These defaults are replaced by the controller's real preview size in onCameraOpened, before
     * calcViewPort reads them.
     */
    protected int previewHeight = 720;
    /**
     * The crop of the preview that matches previewRatio, computed by calcViewPort and passed to
     * setPreviewSize.
     */
    private int finalWidth = previewWidth;  // 最终预览宽度
    private int finalHeight = previewHeight; // 最终预览高度

    /**
     * 容纳预览的窗口大小
     */
    protected int viewWidth = 0;
    /**
     * Start as the screen size; applyPreviewRatio subtracts the navigation bar height when the
     * ratio matches the screen, and onSizeChanged replaces both with the new view size.
     */
    protected int viewHeight = 0;
    /**
     * Chosen in initCamera from the screen size, then used as Camera1Imp's size argument and as
     * BlingFilterProgram's threshold, and reapplied on every onResume.
     */
    protected int targetVideoWidth = -1;
    /**
     * When true, calcViewPort widens a viewport that is taller than three quarters of the view but
     * narrower than it to the full view width.
     */
    private boolean enableStretch = false;  // 溢出时是否可以拉伸，用以适应广角镜比例

    /**
     * Last result of calcViewPort: left and top are offsets, with top measured up from the bottom
     * of the view, and right and bottom are width and height. It stays null until the first
     * calcViewPort, so isInPreviewArea returns false before then.
     */
    private Quad viewPort; // 显示viewport的大小

    /**
     * Swaps the two branches in calcViewPort so the preview covers the whole view, overflowing one
     * side, instead of fitting inside it.
     */
    private boolean fitFullView; // 显示全画面

    // 其他的一些对相机的层次封装操作
    private boolean firstResume = true;     // 是否第一次调用onResume
    /**
     * Optional; it is told about viewport changes in top-down coordinates, capture start, and
     * (through onCaptureEnd) preview start.
     */
    protected OnStateChangeListener stateChangeListener = null;


    /**
     * 设备方向
     */
    public int deviceOrientation = 0;
    /**
     * capture的那一帧图片的方向
     */
    public int captureFrameOrientation = 0;

    // 与图片生成转向有关的变量
    public int displayOrientation = 0;          // 显示方向
    /**
     * Starts at 270 and is replaced by the controller's sensor orientation in
     * updateSurfaceRotation; the orientation listener passes it to setPreviewRotation.
     */
    public int cameraOrientation = 270;       // 相机方向
    /**
     * Unrounded angle from the last orientation callback; ORIENTATION_UNKNOWN events leave it
     * unchanged.
     */
    public int rawOrientation;                // 设备方向监听得到的原始角度
    // 屏幕大小
    protected int screenWidth = 0;
    /**
     * Read once from SettingsHelper at construction. onSizeChanged compares the new height against
     * it to flag multi-window mode, and the touch tests use it to flip y into viewport
     * coordinates.
     */
    protected int screenHeight = 0;
    /**
     * Enabled in onResume and disabled in onPause2, so deviceOrientation only tracks the device
     * while the view is resumed.
     */
    private OrientationEventListener orientationListener = null; // 屏幕角度监听
    protected Handler handler;

    /**
     * Set by onPreviewStarted; handleTouchFocus only focuses once it is true.
     */
    protected boolean previewStarted = false;

    protected CaptureMode captureMode = CaptureMode.CAPTURE_MODE_SCREEN;    // 当前截屏模式，目前有普通和屏幕截图（所见即所得）
    /**
     * Cleared by takePicture as soon as a capture is requested.
     */
    public boolean previewEnabled = true;           // 是否显示预览
    /**
     * Used as the render surface's capture mirror flag in takePicture, only in record mode.
     */
    protected boolean pictureMirror = true;         // 图片是否镜像

    /**
     * Sorts sizes largest width first, then largest height, so 1920x1080 comes before 1280x960,
     * which comes before 1280x720; it returns 0 only for equal sizes.
     */
    protected Comparator<Camera.Size> previewSizeComparator = new Comparator<Camera.Size>() {   // 比较Camera.Size
        @Override
        public int compare(Camera.Size left, Camera.Size right) {
            // 先比较宽度，宽度大的排在前面
            // 如果相同，高度大的排在前面
            final int DELTA = 0;
            int result = right.width - left.width;
            if (result != DELTA) {
                return result;
            } else {
                return right.height - left.height;
            }
        }
    };
    /**
     * Last non-null watermark passed to setWaterMark; takePicture reapplies it when watermarks are
     * enabled in settings and no collage is set.
     */
    protected Watermark watermark;
    /**
     * When non-null, takePicture clears the watermark overlay.
     */
    protected Collage collage;
    /**
     * When true, setWaterMark still stores the watermark but gives null to the render view.
     */
    private boolean watermarkHidden;

    /**
     * Fits the previewRatio aspect inside maxWidth x maxHeight: it first derives the width from
     * the full height, and if that is too wide it derives the height from the full width. Example
     * with 16:9 and max 1920x1440: 1440*16/9 = 2560 > 1920, so the result is 1920 by 1920*9/16 =
     * 1080. Any zero input leaves both fields unchanged.
     */
    protected void calcPictureSize(int maxWidth, int maxHeight) {
        if (previewRatio == null
                || previewRatio.x == 0
                || previewRatio.y == 0
                || maxWidth == 0
                || maxHeight == 0) {
            LogUtils.logDebug(TAG, "calcViewPort param is error");
            return;
        }
        // pictureHeight keeps maxHeight unless the width overflows; the width set here is replaced
        // on the next step.
        pictureWidth = maxWidth;
        pictureHeight = maxHeight;
        //首先计算mPictureWidth
        pictureWidth = maxHeight * previewRatio.x / previewRatio.y;
        //计算出来的mPictureWidth超过了最大宽度 则重新计算mPictureHeight
        if (pictureWidth > maxWidth) {
            pictureWidth = maxWidth;
            pictureHeight = maxWidth * previewRatio.y / previewRatio.x;
        }
        //计算出来的mPictureHeight超过了最大高度 则mPictureWidth和mPictureHeight都以最大值来计算(这种情况下屏幕两边可能会会出现黑边)
        if (pictureHeight > maxHeight) {
            pictureHeight = maxHeight;
            pictureWidth = maxWidth;
        }
        // Integer division truncates, e.g. 1082 becomes 1080, so the aligned size never exceeds
        // the fitted size.
        pictureHeight = pictureHeight / 4 * 4;// 宽高对齐到4的倍数
        pictureWidth = pictureWidth / 4 * 4;
        LogUtils.logDebug(TAG, "picture size  最高的宽高应该为 : " + pictureWidth + "*" + pictureHeight);
    }

    /**
     * Delegates with no attributes.
     */
    public CameraModuleView(Context context) {
        this(context, null);
    }

    /**
     * 基础构造函数，初始化相机及用于相机预览的SurfaceView
     */
    public CameraModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Activity mActivity = (Activity) context;
        // The global flag is set before initCamera, so it is already in place when the component
        // chain is created.
        GpuBeautyConfig.USEGPUBEAUTYV3 = false;
        // The camera must be set up before the surface: surfaceChanged skips setting the display
        // and starting the preview when cameraController is null.
        initCamera();
        initSurfaceView();
    }

    /**
     * 相机相关初始化操作
     */
    private void initCamera() {
        // Registers the render components in this order, ending with a NULL entry, and gives the
        // render view an MpegEncoder.
        super.setupComponents(false, new ComponentType[]{ComponentType.GLBeauty, ComponentType.FacialShape,ComponentType.FacialMakeup,
                ComponentType.Rotate, ComponentType.Mirror, ComponentType.Filter, ComponentType.StickerMulti, ComponentType.Brightness, ComponentType.NULL}, false, new MpegEncoder());
        focusController = new FocusPointController(getContext(), this);
        handler = new Handler();

        // The view size starts as the screen size. previewRatio is (height, width), so a 1080x1920
        // screen gives 1920:1080, with x as the long side in portrait.
        ScreenSize screenSize = SettingsHelper.getScreenSize(getContext());
        screenWidth = screenSize.getWidth();
        screenHeight = screenSize.getHeight();
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        previewRatio = new Point(screenHeight,screenWidth);     // 屏幕方向

        new Handler(Looper.getMainLooper());
        // 获取目标录制尺寸
        targetVideoWidth = VideoTacticsManager.getFitVideoSize(screenSize.getWidth(), screenSize.getHeight()).getVideoWidth();
        BlingFilterProgram.sizeThreshold = targetVideoWidth;
        LogUtils.logDebug(TAG, "获取到的TargetWidth = " + targetVideoWidth);

        // This view implements both the state and data listener interfaces and is passed for both,
        // so onCameraOpened, onPreviewStarted and onImageData all arrive here.
        cameraController = new Camera1Imp(getContext(), this,this, false, targetVideoWidth);
        // Routes frame-capture callbacks from the render surface to this view.
        setFrameCaptureListener(this);
        // 屏幕方向
        displayOrientation = SettingsHelper.getScreenRotation(getContext());
        cameraController.setDisplayOrientation(displayOrientation);
        // 摄像头方向
        cameraController.setFacing(Facing.fromValue(facing));

        // 设备方向
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown orientation, such as a device lying flat, is ignored, so the last known
                // orientation stays in effect.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                } else {
                    rawOrientation = orientation;
                    setDeviceOrientation(CameraUtil.roundOrientation(orientation, deviceOrientation));
                    setPreviewRotation(deviceOrientation, cameraOrientation);
                    if (cameraController != null) {
                        cameraController.setDeviceOrientation(deviceOrientation);
                    }
                }
            }
        };
    }

    /**
     * 初始化要显示相机画面的SurfaceView
     */
    private void initSurfaceView() {
        // 创建SurfaceView
        SurfaceView surface = new SurfaceView(getContext());
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps surfaceHolder pointing at the live surface; the controller gets it as its preview
        // display.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.logInfo(TAG, "surfaceCreated");
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.logInfo(TAG, "surfaceChanged width=" + width + "--height=" + height);
                surfaceHolder = holder;

                // Every size change rebinds the holder and restarts the preview; startPreview sets
                // the display again as well.
                if (cameraController != null) {
                    ((Camera1Imp) cameraController).setPreviewDisplay(surfaceHolder);
                    startPreview();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.logInfo(TAG, "surfaceDestroyed");
                // After this, startPreview calls pass a null holder until the surface is created
                // again.
                surfaceHolder = null;
            }
        });
        // Added at index 0 with a 1x1 size: it only gives the camera a preview display, while the
        // visible picture comes from the render view.
        addView(surface, 0, new ViewGroup.LayoutParams(1, 1));
    }

    /**
     * 屏幕状态被修改
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.logDebug(TAG, "onSizeChanged !! w=" + w + "--h=" + h + "--oldw=" + oldw + "--oldh=" + oldh);

        // Any height other than the full screen height is reported as multi-window mode.
        DeviceUtils.setMultiWindowMode(h != screenHeight);
        // 处理分屏模式
        float screenRatio = (float) previewRatio.x * 1.0f / previewRatio.y;              // 屏幕比例
        // The old window ratio is height over width, which matches previewRatio's (height, width)
        // order.
        float windowRatio = (float) oldh * 1.0f / oldw;
        // The exact float comparison adopts the new size only when the old window matched
        // previewRatio. For example, with previewRatio 1920:1080 and an old size of 1080x1920,
        // both ratios are about 1.778, so the new (h, w) becomes the ratio and the camera
        // restarts. The first layout has oldw 0 and is skipped.
        if (previewRatio.y != 0 && oldw != 0 && screenRatio == windowRatio) {
            //处于全屏模式
            LogUtils.logInfo(TAG, "铺满全屏");
            previewRatio = new Point(h, w);
            restartCamera();
            this.viewHeight = h;
            this.viewWidth = w;
        }
    }

    /**
     * 重新选择最合适的尺寸，并应用于相机
     */
    private void restartCamera() {
        if (renderSurface != null) {
            // Resets the render surface before the camera restarts, so the next frames go through
            // a fresh surface.
            renderSurface.resetSurface();
        }
        // While the camera is switching, taking a snapshot or stopped, a full openCamera with a
        // VIDEO session replaces the restart.
        if (isCameraReady()) {
            cameraController.setPreviewRatio(previewRatio);
            cameraController.reStartCamera();
        } else {
            openCamera(SessionType.VIDEO);
        }
    }

    /**
     * In record mode the capture mirror goes back to true (takePicture may have changed it), then
     * the overlay and capture state are cleared. The stored watermark survives because
     * setWaterMark ignores null for storage.
     */
    public void resetRender(){
        if (cameraController == null) {
            return;
        }
        if (renderSurface != null) {
            if (recordMode) {
                renderSurface.setCaptureMirror(true);
            }
            setWaterMark(null);
            renderSurface.resetCapture();
        }
    }

    //默认值为false
    public void setWatermarkHidden(boolean watermarkHidden) {
        this.watermarkHidden = watermarkHidden;
    }

    @Override
    public void setWaterMark(Watermark watermark) {
        // A null or unchanged watermark leaves the stored one, so clearing the overlay does not
        // lose the watermark that takePicture can restore.
        if(watermark != null && watermark != this.watermark){
            this.watermark = watermark;
        }
        super.setWaterMark(watermarkHidden ? null : watermark);
    }

    /**
     * 判断镜头是否准备好，在镜头未准备好的情况下不允许拍照等操作
     *
     * @return
     */
    public boolean isCameraReady() {
        // Capture, restart and touch tests depend on this check; it fails when there is no
        // controller, during a camera switch, during a snapshot, or with the preview stopped.
        if (cameraController == null) {
            return false;
        }
        if (cameraController.isSwitchingCamera()) {
            return false;
        }
        if (cameraController.getCameraState() == CameraState.STATE_SNAPSHOT_IN_PROGRESS) {
            return false;
        }
        if (cameraController.getCameraState() == CameraState.STATE_PREVIEW_STOPPED) {
            return false;
        }
        return true;
    }

    /**
     * 前后台切换处理
     */
    @Override
    public void onPause2() {
        super.onPause2();
        // The camera is closed before paused is set; paused makes the next onResume reopen it.
        closeCamera();
        pauseRender();
        paused = true;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        stopRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an earlier pause, the first resume does not open the camera here; restartCamera
        // opens it when it finds the camera not ready.
        if (!firstResume || paused) {     // 权限第一次获取与home键后返回的权限同样处理
            openCamera(SessionType.VIDEO);
        }
        firstResume = false;
        paused = false;
        // Reapplies the width chosen in initCamera on every resume.
        setTargetVideoWidth(targetVideoWidth, false);
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * Saves the current rendered frame to a temporary path built from the current time, rotated by
     * captureFrameOrientation as set by takePicture or onPictureTaken.
     */
    public void saveSnapshot() {
        long time = System.currentTimeMillis();
        String path = SettingsHelper.buildTempImagePath(context, time);
        renderSurface.saveFrame(path, captureFrameOrientation);
    }

    public int getCaptureFrameOrientation() {
        return captureFrameOrientation;
    }

    /**
     * 设置预览显示的Surface并开始预览
     */
    protected synchronized void startPreview() {
        // Synchronized together with stopPreview, so a start and a stop on this view cannot
        // interleave.
        if (cameraController != null) {
            // The holder is set here too, so calls from outside surfaceChanged also bind the
            // latest surface.
            if (cameraController instanceof Camera1Imp) {
                ((Camera1Imp) cameraController).setPreviewDisplay(surfaceHolder);
            }
            cameraController.startPreview();
        }
    }

    /**
     * 停止预览
     */
    public synchronized void stopPreview() {
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    /**
     * Resets the render surface's frame counter; onPause2 calls it as its last step.
     */
    public void stopRender(){
        renderSurface.resetFrameCounter();
    }

    public void closeCamera() {
        if (cameraController != null) {
            cameraController.closeCamera();
        }
    }

    /**
     * Only when the status is "on" and the back camera is active does it switch to torch, post
     * Flash.OFF 1000 ms later on the view's queue and return true. The flash ends OFF whatever
     * mode it had before; in every other case nothing changes and it returns false.
     */
    public boolean turnOnFlashTorch() {
        if (cameraController == null) {
            return false;
        }
        // 后置摄像头且闪光灯打开时，用flash的TORCH模式来完成闪光，1秒后关闭
        if (Flash.ON.getStringValue().equals(flashStatus) && cameraController.getFacing() == Facing.BACK) {
            if (Flash.ON.getStringValue().equals(flashStatus) && cameraController.getFacing() == Facing.BACK) {
                cameraController.setFlash(Flash.TORCH);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraController.setFlash(Flash.OFF);
                }
            }, 1000);
            return true;
        }
        return false;
    }

    /**
     * 外部调用，在点击屏幕时执行对焦
     *
     * @param x
     * @param y
     */
    public boolean handleTouchFocus(float x, float y) {
        // Returns false outside the viewport or when the camera is not ready. Inside, it returns
        // true even when focusing is skipped because focus is unsupported or the preview has not
        // started.
        if (!isInPreviewArea(x, y)) {
            return false;
        }
        // The y test flips screen y into the viewport's bottom-up space: with screenHeight 1920,
        // top 0 and height 1920, y must lie strictly between 0 and 1920.
        if (cameraController != null && focusController != null &&
                x >= viewPort.left && x <= viewPort.left + viewPort.right &&
                y > screenHeight - viewPort.top - viewPort.bottom && y < screenHeight - viewPort.top &&
                isFocusSupported() && previewStarted) {
            focusAt(x, y);
        }
        return true;
    }

    private void setDeviceOrientation(int orientation){
        deviceOrientation = orientation;
    }

    public boolean isFocusSupported() {
        // True if either focus areas or metering areas are supported.
        return cameraController != null && (cameraController.isSupportFocusArea() || cameraController.isSupportFocusMeteringArea());
    }

    /**
     * 拍照
     *
     * @return 是否开始拍照。
     */
    public boolean takePicture() {
        if (isCameraReady()) {
            // In record mode the capture mirror follows pictureMirror; resetRender later sets it
            // back to true.
            if (recordMode) {
                renderSurface.setCaptureMirror(pictureMirror);
            }
            // The watermark is drawn only when settings enable it and no collage is set; otherwise
            // it is cleared. If watermarks are enabled but none is stored, the current overlay is
            // left as it is.
            if(SettingsHelper.isWatermarkSet(context) && collage == null){
                if(this.watermark != null){
                    setWaterMark(watermark);
                }
            }else{
                setWaterMark(null);
            }
            renderSurface.capture(false, false);
            previewEnabled = false;
            // Records the device orientation at request time for saveSnapshot.
            captureFrameOrientation = deviceOrientation;
            return true;
        }
        return false;
    }

    public boolean isInPreviewArea(float x, float y) {
        if (viewPort == null) {
            return false;
        }
        // Same bounds as handleTouchFocus, measured against screenHeight rather than viewHeight,
        // and the camera must also be ready.
        if (x >= viewPort.left && x <= viewPort.left + viewPort.right &&
                y > screenHeight - viewPort.top - viewPort.bottom && y < screenHeight - viewPort.top &&
                isCameraReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 屏幕触摸时，做对焦处理
     */
    public void focusAt(float x, float y) {
        if (cameraController != null) {
            // Passes the raw view coordinates to the controller unchanged.
            cameraController.manualFocus(x, y);
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (cameraController != null) {
            // While the switch is in progress, isCameraReady returns false and isSwitchingCamera
            // returns true.
            cameraController.switchCamera();
        }
    }

    public boolean isFlashModeSupported(Flash flashMode) {
        if (cameraController != null) {
            return cameraController.isFlashModeSupport(flashMode);
        }
        return false;
    }

    public boolean isFlashSupported() {
        if (cameraController != null) {
            return cameraController.isFlashSupport();
        }
        return false;
    }

    public boolean isSwitchingCamera() {
        if (cameraController != null) {
            return cameraController.isSwitchingCamera();
        }
        return false;
    }

    /**
     * 设置尺寸参数与预览比例后打开相机
     *
     * @see CameraController#openCamera(SessionType)
     */
    public void openCamera(SessionType type) {
        if (cameraController != null) {
            // For VIDEO sessions the preview size is the fitted video width; otherwise it is the
            // shorter screen side, e.g. 1080 on a 1080x1920 screen.
            int maxSize = Math.min(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());
            //如果是准备录制视频 需要使用最适合的视频录制尺寸 否则使用屏幕短边
            int previewSize = type == SessionType.VIDEO ?
                    VideoTacticsManager.getFitVideoSize(ScreenSizeUtil.getScreenWidth(),
                            ScreenSizeUtil.getScreenHeight()).getVideoWidth() : maxSize;
            // Writes to the shared CameraConfig singleton, so this maximum picture size applies to
            // every reader of that config.
            CameraConfig.getInstance().setMaxPictureSize(1080);
            CameraConfig.getInstance().setPreviewSize(previewSize);
            cameraController.setPreviewRatio(previewRatio);
            cameraController.openCamera(type);
        }

    }

    /**
     * 设置预览比例
     *
     * @param previewRatio
     */
    public boolean setPreviewRatio(Point previewRatio, int yOffset) {
        // Passes no focus area, so a negative yOffset centres the viewport vertically.
        return applyPreviewRatio(previewRatio, yOffset, null);
    }

    protected boolean applyPreviewRatio(Point previewRatio, int yOffset, Rect focusArea) {
        LogUtils.logDebug(TAG, "setPreviewRatio " + previewRatio.toString());
        // Without a render surface nothing is stored and false is returned.
        if (renderSurface == null) {
            return false;
        }
        this.previewRatio = previewRatio;
        this.focusArea = focusArea; // 设置需要调整的尺寸数据
        this.yOffset = yOffset;

        double screenRatio = this.previewRatio.x * 1.0 / this.previewRatio.y;
        double windowRatio = screenHeight * 1.0 / screenWidth;
        // Exact double comparison. For example, ratio 1920:1080 on a 1080x1920 screen matches, so
        // viewHeight shrinks by the navigation bar height and the ratio becomes (viewHeight,
        // viewWidth).
        if (screenRatio == windowRatio) {
            // 此处改变viewHeight以适应底部的navigationbar
            viewHeight = screenHeight - SettingsHelper.getNavigationBarHeight(getContext());
            this.previewRatio = new Point(viewHeight , viewWidth);
        } else {
            viewHeight = screenHeight;
        }

        // 重新启动相机，计算最大值，设置预览，设置照片尺寸等。
        restartCamera();
        return true;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public void setEnableStretch(boolean enableStretch) {
        this.enableStretch = enableStretch;
        if (renderSurface != null) {
            // The recalculation goes through the render surface's event queue instead of the
            // caller's thread. Without a render surface, only the flag is stored for the next
            // calcViewPort.
            renderSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calcViewPort();
                }
            });
        }
    }

    public void setFitFullView(boolean enable) {
        this.fitFullView = enable;
        if (renderSurface != null) {
            // Same queuing as setEnableStretch.
            renderSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calcViewPort();
                }
            });
        }
    }

    public void setFlashMode(Flash flashMode) {
        // Ignored in SCREEN mode, which is the default.
        if (cameraController != null && captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
            cameraController.setFlash(flashMode);
        }
    }

    public void setFlashStatus(String flashStatus) {
        // Only stores the string, which turnOnFlashTorch reads later.
        this.flashStatus = flashStatus;
    }

    /**
     * 设置对焦区域
     *
     * @param focusArea
     */
    public void setFocusArea(Rect focusArea) {
        if (cameraController != null) {
            cameraController.setFocusArea(focusArea);
        }
    }

    public void setFocusView(FocusRenderView focusView) {
        if (focusController != null) {
            focusController.setFocusView(focusView);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public void onFlashChanged(int state) {

    }

    @Override
    public void onCaptureStart() {
        if (stateChangeListener != null) {
            stateChangeListener.onCaptureStart();
        }
    }

    @Override
    public void onFocusPoint(PointF point) {
        focusController.focusAt(point.x, point.y);
    }

    @Override
    public void onFocusRect(RectF focusRect) {
        // The int casts truncate toward zero, e.g. a left of 10.9 becomes 10.
        setFocusArea(new Rect((int) focusRect.left, (int) focusRect.top, (int) focusRect.right, (int) focusRect.bottom));
    }

    @Override
    public void onImageData(byte[] data, int size, int facing) {
        // Forwards each camera frame, with its facing, into the render view.
        setImage(data, size, facing);
    }

    /**
     * Empty hook for subclasses; it gets the bytes passed to onPictureTaken.
     */
    protected void onImageReady(byte[] jpegData) {
    }

    @Override
    public void onPictureTaken(byte[] data) {
        // The orientation is recorded before the hook runs, so overrides can read it.
        captureFrameOrientation = deviceOrientation;
        onImageReady(data);
    }

    @Override
    public void onSizeChanged2(int width, int height) {
    }

    @Override
    public void onStatusChanged(String status) {
    }

    /**
     * 相机状态监听接口
     */
    public interface OnStateChangeListener {
        // 预览显示区域变化时回调
        void onViewPortChanged(Quad viewPort);

        /**
         * Called from this view's onCaptureStart.
         */
        void onCaptureStart();
        /**
         * Called from onPreviewStarted.
         */
        void onCaptureEnd();
        void onFlashChanged(boolean supportFlash);

        void onZoomChanged(float ratio);
    }

    // 根据预览尺寸与比例计算显示区域(viewport)
    private void calcViewPort() {
        // Any missing input returns early and leaves the previous viewPort and final size in
        // place.
        if (previewRatio == null
                || previewRatio.x == 0
                || previewRatio.y == 0
                || viewWidth == 0
                || viewHeight == 0
                || previewWidth == 0
                || previewHeight == 0) {
            LogUtils.logError(TAG, "calcViewPort param is error");
            return;
        }
        finalHeight = previewWidth;
        finalWidth = previewHeight;
        //先以height为标准计算
        LogUtils.logInfo(TAG, "先以height为标准计算");

        // Height-first fit. With a 1280x720 preview and ratio 2340:1080: 720*2340/1080 = 1560 >
        // 1280, so the width becomes 1280 and the height 1280*1080/2340 = 590, which aligns down
        // to 588.
        finalHeight = previewHeight;
        finalWidth = (int) ((float) (finalHeight * previewRatio.x) / previewRatio.y);
        if (finalWidth > previewWidth) {
            LogUtils.logInfo(TAG, "超出宽度了 以宽来计算");
            finalWidth = previewWidth;
            finalHeight = (int) ((float) (finalWidth * previewRatio.y) / previewRatio.x);
        }

        //计算出来的finalHeight超过了最大高度 则finalWidth和finalHeight都以最大值来计算(这种情况下屏幕两边可能会会出现黑边)
        if (finalHeight > previewHeight) {
            LogUtils.logError(TAG, "calcViewPort 未知尺寸错误 保持原样不变");
            finalHeight = previewHeight;
            finalWidth = previewWidth;
        }

        finalHeight = finalHeight / 4 * 4;// 宽高对齐到4的倍数
        finalWidth = finalWidth / 4 * 4;

        LogUtils.logDebug(TAG, "calcViewPort final size mFinalWidth=" + finalWidth + "--mFinalHeight=" + finalHeight);
        //开始计算viewPort
        Quad viewPort = new Quad();
        // A custom area is copied as is, with its top converted into the bottom-up coordinates
        // used by the viewport.
        if (yOffset < 0 && focusArea != null) {
            viewPort.left = focusArea.left;
            viewPort.top = viewHeight - focusArea.top - focusArea.height();
            viewPort.right = focusArea.width();
            viewPort.bottom = focusArea.height();
        } else {
            // Compares the preview's portrait aspect (finalHeight/finalWidth) with the view's
            // aspect. For 588/1280 on a 1080x2340 view, 0.459/0.462 is about 0.99, so the default
            // branch keeps the full height 2340 and the width becomes 2340*0.459+0.5, which is
            // 1075.
            float scaleRatio = (float) finalHeight / finalWidth / ((float) viewWidth / viewHeight);
            if (fitFullView) {
                if (scaleRatio > 1.0f) {
                    viewPort.right = (int) (viewHeight * ((float) finalHeight / finalWidth) + 0.5d);
                    viewPort.bottom = viewHeight;
                } else {
                    viewPort.right = viewWidth;
                    viewPort.bottom = (int) (viewWidth / ((float) finalHeight / finalWidth) + 0.5d);
                }
            } else {
                if (scaleRatio > 1.0f) {
                    viewPort.right = viewWidth;
                    viewPort.bottom = (int) (viewWidth / ((float) finalHeight / finalWidth) + 0.5d);
                } else {
                    viewPort.right = (int) (viewHeight * ((float) finalHeight / finalWidth) + 0.5d);
                    viewPort.bottom = viewHeight;
                }
            }
            // For example, a 1075-wide viewport that is 2340 high in a 1080x2340 view is widened
            // to 1080 when stretching is on.
            if (enableStretch && focusArea == null && viewPort.bottom > viewHeight * 3 / 4 && viewPort.right < viewWidth) {
                viewPort.right = viewWidth;
            }
            if (yOffset >= 0) {
                // In bottom-up terms this puts the viewport's top edge yOffset pixels below the
                // top of the view.
                viewPort.top = viewHeight - yOffset - viewPort.bottom;
            } else {
                viewPort.top = (int) ((viewHeight - viewPort.bottom) / 2 + 0.5d);
            }
            // When the ratio differs from the view's height-to-width, the navigation bar height is
            // subtracted from top.
            if (previewRatio != null && previewRatio.x * 1.0 / previewRatio.y != viewHeight * 1.0 / viewWidth) {            // 如果使用了手机下搁的navigationBar，需要向上偏移相同的高度。
                viewPort.top -= SettingsHelper.getNavigationBarHeight(getContext());
            }
            // Centres horizontally; the integer division runs before adding 0.5, so (1080-1075)/2
            // gives 2.
            viewPort.left = (int) ((viewWidth - viewPort.right) / 2 + 0.5d);
        }
        if (stateChangeListener != null) {
            Quad viewPortCB = new Quad();
            viewPortCB.left = viewPort.left;
            // Converts top from bottom-up to top-down for the listener, e.g. top 0 and height 2340
            // in a 2340-high view stays 0.
            viewPortCB.top = viewHeight - viewPort.top - viewPort.bottom;
            viewPortCB.right = viewPort.right;
            viewPortCB.bottom = viewPort.bottom;
            LogUtils.logInfo(TAG, String.format(Locale.CHINESE, "call back View port: x=%d, y=%d, width=%d, height=%d",
                    viewPortCB.left, viewPortCB.top, viewPortCB.right, viewPortCB.bottom));
            stateChangeListener.onViewPortChanged(viewPortCB);
        }
        LogUtils.logInfo(TAG, String.format(Locale.CHINESE, "View port: x=%d, y=%d, width=%d, height=%d",
                viewPort.left, viewPort.top, viewPort.right, viewPort.bottom));
        // The viewport and preview size reach the renderer only when a render surface exists, but
        // this.viewPort is stored either way for the touch tests.
        if (renderSurface != null) {
            renderSurface.setViewPort(viewPort);
            setPreviewSize(finalWidth, finalHeight);
        }
        this.viewPort = viewPort;
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPreviewStopped() {

    }

    @Override
    public void onCameraError() {

    }

    @Override
    public void onCameraSwitched() {

    }

    @Override
    public void onPreviewStarted() {
        // Marks the preview as live for touch focus and signals the listener's capture end.
        previewStarted = true;
        if (stateChangeListener != null) {
            stateChangeListener.onCaptureEnd();
        }
    }

    @Override
    public void onCameraOpened() {
        if (cameraController == null) {
            return;
        }
        // Sizes must be read first, because calcPictureSize and calcViewPort depend on them.
        previewWidth = cameraController.getPreviewWidth();
        previewHeight = cameraController.getPreviewHeight();

        calcPictureSize(cameraController.getPictureWidth(), cameraController.getPictureHeight());
        facing = cameraController.getCameraId();

        calcViewPort();
        updateSurfaceRotation();
        // Sets the face rectangle to the centre half of the frame in normalised coordinates.
        setFaceRect(new RectF(0.25f , 0.25f, 0.75f, 0.75f)); // 初始化识别区域
    }

    private void updateSurfaceRotation() {
        if (cameraController == null) {
            return;
        }

        // The front camera adds 180 and inverts Y; the sum is not wrapped here, so 270 becomes
        // 450.
        int rotation = CameraUtil.getPreviewRotation(cameraController.getFacing(), cameraController.getCameraOrientation(), displayOrientation);
        boolean isFrontCamera = false, isInvertY = false;
        if (cameraController.getFacing() == Facing.FRONT) {
            rotation += 180;
            isInvertY = true;
            isFrontCamera = true;
            setSurfaceRotation(rotation, isFrontCamera, isInvertY);
        } else {
            setSurfaceRotation(rotation, isFrontCamera, isInvertY);
        }
        // Sets a global detection flag from the Facing enum, while the focus mirroring below tests
        // the numeric camera id.
        DetectUtils.FRONTCAMERA = isFrontCamera;
        updateImageOrientation();
        // Updated after the surface rotation is set; the orientation listener uses it from then
        // on.
        cameraOrientation = cameraController.getCameraOrientation();
        focusController.setRotation(rotation);
        focusController.setMirrorX(facing == 1);
        // The focus mapping covers the whole view, not just the viewport.
        focusController.setPreviewRect(new RectF(0, 0, getWidth(), getHeight()));
    }
    private void updateImageOrientation(){
        if(cameraController == null){
            return;
        }
        // Writes global DetectUtils orientation values from settings and the camera id, and logs
        // an analytics event with the image orientation and facing.
        DetectUtils.IMAGE_ORIENT = SettingsHelper.getCameraDisplayOrientation(getContext(), facing);
        Analytics.onEvent(getContext(), "image_orientation", "angel", DetectUtils.IMAGE_ORIENT + "_" + facing);
        DetectUtils.DISPLAY_ORIENT = SettingsHelper.getScreenRotation(getContext());
    }

}
