/*
 * Abstract layout that hosts a RenderSurface, an animation overlay and an ImageView, and passes
 * filter, beauty, colour, sticker and rotation settings on to the surface. setup must run first,
 * because most methods use renderSurface without a null check. Each frame enters through setImage,
 * may go through the face detector, and reaches the surface together with the latest landmark
 * arrays. computeDisplayRect derives a display rectangle from the image size, aspect and rotation.
 * applyLayoutChange then resizes the surface and overlay, and onLayout positions them. A lock
 * object shared with the surface lets pause and onSurfaceCreated wait for any other holder of it.
 */
package com.lanrovo.render.engine.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.colorspacelib.ColorSpaceConvert;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.sticker.StickerCallback;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.util.YuvUtil;
import com.lanrovo.render.engine.view.animation.FilterAnimationView;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.detect.PrecisionType;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import java.lang.ref.SoftReference;

public abstract class FilterView extends RelativeLayout implements IDetectCallback, RenderSurface.RenderSurfaceListener {
    /**
     * Handed to the render surface in setup; pause and onSurfaceCreated take it briefly to wait
     * until any other holder releases it.
     */
    protected Object frameSyncLock = new Object();
    /**
     * Static, so one cover image is shared by all instances; setCoverImage fills it and
     * onSurfaceCreated drops it once the surface is ready.
     */
    protected static SoftReference<Bitmap> cachedImage;

    static {
        new SoftReference<>(null);
    }

    protected Context context = null;
    public RenderSurface renderSurface = null;
    /**
     * Size of the last frame given to setImage(byte[], int, int); a change in either value
     * triggers a relayout.
     */
    protected int bufferWidth = 0;
    protected int bufferHeight = 0;
    /**
     * Last value passed to applyLayoutChange, reused by the relayouts that size changes and
     * frame-size changes trigger.
     */
    protected boolean fitToParent = false;
    /**
     * When true, setImage skips detection and keeps the previous landmarks; it is also passed to
     * detector init.
     */
    protected boolean detectPaused = false;
    protected IDetectInterface detector = null;
    /**
     * Latest detector output, sent to the surface with every frame and kept unchanged while
     * detection is paused.
     */
    protected float[][] marks2D = null;
    protected float[][] eulerAngles = null;
    protected float[][] marks66 = null;
    protected float[][] marks3D = null;
    protected float[][] translate = null;
    protected float[] imageScale = null;
    protected ImageView imageView;
    protected boolean rotateWithDevice = true;
    /**
     * Derived in setDeviceRotation and published to DetectUtils.ROTATE_DEGREE, which setImage
     * reads to orient detection.
     */
    protected int displayRotation = 0;
    protected FilterAnimationView animationView;

    {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(animationView != null) {
                    animationView.setVisibility(GONE);
                }
            }
        };
    }

    protected SurfaceListener surfaceListener = null;
    /**
     * Area inside this view, in its own coordinates, where the surface and the animation overlay
     * are placed; computeDisplayRect rebuilds it.
     */
    protected RectF displayRect = new RectF();
    protected ImageLayoutDoneListener imageLayoutDoneListener;
    protected PreviewDisplayRectListener previewDisplayRectListener;
    /**
     * Gates detector reinitialisation in setFaceDetectPrecisionType and track-mode changes in
     * setTrackMode.
     */
    private boolean detectInitialized = false;

    public FilterView(Context context) {
        super(context);
        this.context = context;
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * True only on API level 15; detector reinitialisation and track-mode changes are skipped
     * there.
     */
    public static boolean isAndroid403() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Must run before most other methods. The surface and overlay start at 0x0 and get their real
     * size from applyLayoutChange. The ImageView is added last and fills the parent, so it draws
     * above both.
     */
    protected void setup(boolean editor, ComponentType[] types, boolean multiFaces, IEncodeInterface encoder, SurfaceListener listener) {
        this.renderSurface = new RenderSurface(this.context);
        this.renderSurface.setEditor(this.detectPaused);
        this.renderSurface.setComponents(types, multiFaces);
        this.renderSurface.setPreviewMode(editor);
        this.renderSurface.setEncoder(encoder);
        this.renderSurface.setRenderSurfaceListener(this);
        this.renderSurface.setFrameSyncObj(this.frameSyncLock);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        this.addView(this.renderSurface, params);
        this.surfaceListener = listener;
        renderSurface.setOnTouchListener(new OnTouchListener() {

            // Returning false leaves the touch unconsumed, so the surface's own touch handling
            // still runs.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.animationView = new FilterAnimationView(this.context);
        RelativeLayout.LayoutParams animLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        this.addView(this.animationView, animLayoutParams);
        this.imageView = new ImageView(this.context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.imageView, imageParams);
    }

    /**
     * Places the surface and overlay at displayRect, truncating its float edges to ints.
     */
    protected void layoutViews() {
        this.renderSurface.layout((int) this.displayRect.left, (int) this.displayRect.top, (int) this.displayRect.right, (int) this.displayRect.bottom);
        this.animationView.layout((int) this.displayRect.left, (int) this.displayRect.top, (int) this.displayRect.right, (int) this.displayRect.bottom);
    }

    public void pause() {
        // Entering and leaving the shared lock at once blocks until any thread holding it lets go,
        // and only then is the surface paused.
        synchronized (this.frameSyncLock) {
        }
        if (this.renderSurface != null) {
            this.renderSurface.onPause();
        }

    }

    public void resume() {
        // No null check here, so this requires setup to have run.
        this.renderSurface.onResume();
    }

    public float getAspect() {
        return this.renderSurface.getAspect();
    }


    public float getBeauty() {
        return this.renderSurface.getFacialShapeLevel().getBeautystrength();
    }

    public float getBlur() {
        return this.renderSurface.getBlur();
    }

    public float getBrightness() {
        return this.renderSurface.getBrightness();
    }

    /**
     * Reads the surface's encoder field directly; returns null before setup.
     */
    public IEncodeInterface getEncoder() {
        return this.renderSurface != null ? this.renderSurface.encoder : null;
    }

    public RenderEngine getEngine() {
        return this.renderSurface != null ? this.renderSurface.getMainEngine() : null;
    }

    public float getEnlargeEyeStrength() {
        return this.renderSurface != null ? this.renderSurface.getEnlargeEyeStrength() : 0.0F;
    }

    public RectF getFaceRect() {
        return this.renderSurface.getFaceRect();
    }

    public FacialShapeLevel getFacialShapeStrength() {
        return this.renderSurface.getFacialShapeLevel();
    }

    public Filter getFilter() {
        return this.renderSurface.getFilter();
    }

    public float getFilterStrength() {
        return this.renderSurface.getFilterStrength();
    }

    public RenderSurface getFilterSurface() {
        return this.renderSurface;
    }

    public int getImageHeight() {
        return this.renderSurface.getImageHeight();
    }

    public int getImageRotation() {
        return this.renderSurface.getImageRotation();
    }

    public int getImageWidth() {
        return this.renderSurface.getImageWidth();
    }

    public int getOutHeight() {
        return this.renderSurface.getOutHeight();
    }

    public int getOutWidth() {
        return this.renderSurface.getOutWidth();
    }

    public float[] getParticles() {
        return this.renderSurface.getParticles();
    }

    public float getRenderFps() {
        return this.renderSurface == null ? 0.0F : this.renderSurface.getRenderFps();
    }

    public float getSlimFaceStrength() {
        return this.renderSurface != null ? this.renderSurface.getSlimFaceStrength() : 0.0F;
    }

    public String getStickerDir() {
        return this.renderSurface != null ? this.renderSurface.getCurrStickerRs() : "";
    }

    public float getVignette() {
        return this.renderSurface.getVignette();
    }

    public void setAspect(float aspect) {
        this.renderSurface.setAspect(aspect);
    }

    /**
     * The setters that call requestRender redraw at once. The colour setters further down only
     * store the value on the surface.
     */
    public void setBeauty(float strength) {
        this.renderSurface.setCPUBeauty(strength);
        this.renderSurface.requestRender();
    }

    public void setBlur(float strength) {
        this.renderSurface.setBlur(strength);
        this.renderSurface.requestRender();
    }

    public void setBrightness(float strength) {
        this.renderSurface.setBrightNess(strength);
        this.renderSurface.requestRender();
    }

    public void setColortemprature(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setColortemprature(param);
        }
    }

    public void setContrast(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setContrast(param);
        }
    }

    public void setCoverImage(Uri imageUri) {
        if (imageUri != null && imageUri.toString() != null) {
            String mimeType = null;
            // Takes the MIME type from the file extension when the URI text starts with "file",
            // and from the content resolver otherwise.
            if (imageUri.toString().startsWith("file")) {
                String fileExt = MimeTypeMap.getFileExtensionFromUrl(imageUri.getEncodedPath());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            } else {
                ContentResolver cr = this.getContext().getContentResolver();
                mimeType = cr.getType(imageUri);
            }

            Bitmap bitmap;
            // Anything not reported as JPEG, including an unknown type, is loaded scaled to fit
            // within 1024x1024.
            if (!"image/jpeg".equalsIgnoreCase(mimeType)) {
                bitmap = BitmapUtils.loadScaledBitmap(imageUri, this.getContext(), 1024, 1024);
            } else {
                byte[] buffer = CommonUtil.readBuffer(this.context, imageUri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of each side, e.g. 4000x3000 becomes
                // 1000x750. The EXIF orientation is then read from the raw bytes and applied,
                // because BitmapFactory does not apply it.
                opts.inSampleSize = 4;
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
                int orientation = ExifUtil.getOrientation(buffer);
                if (bitmap != null && orientation != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);
                }
            }
            Matrix matrix = new Matrix();
            float scaleX = 1.0F;
            // Flips the cover horizontally when the preview is mirrored, so the two match.
            if (this.isMirrored()) {
                scaleX = -1.0F;
            }

            matrix.postScale(scaleX, 1.0F);
            if (bitmap != null) {
                Bitmap resulted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // A soft reference lets the system reclaim the bitmap under memory pressure.
                cachedImage = new SoftReference<>(resulted);
            }

        }
    }

    public void setDetectStability(int value) {
        if (this.detector != null) {
            this.detector.setStability(value);
        }
    }

    public void setDeviceRotation(int rotation) {
        LogUtil.logV("setDeviceRotation", "rotation:" + rotation);
        if (this.renderSurface != null) {
            this.renderSurface.setDeviceRotation(rotation);
        }

    }

    public void setFaceDetectPrecisionType(PrecisionType type) {
        // Acts only when the level differs from the process-wide value in DetectUtils, so repeated
        // calls with the same type do nothing.
        if (type.getValue() != DetectUtils.mPrecisionLevel) {
            if (this.renderSurface != null) {
                this.renderSurface.setFaceDetectPrecisionType(type);
            }

            DetectUtils.mPrecisionLevel = type.getValue();
            // The detector is reinitialised only after detection has been initialised, under the
            // same monitor that setTrackMode uses.
            if (this.detectInitialized) {
                if (isAndroid403()) {
                    return;
                }

                synchronized (this) {
                    if (this.detector != null) {
                        this.detector.init(this.context, 0, this.detectPaused);
                    }
                }
            }
        }

    }

    public void setFaceRect(RectF rect) {
        this.renderSurface.setFaceRect(rect);
    }

    public void setFacialShapeStrength(FacialShapeLevel param) {
        if (this.renderSurface != null) {
            this.renderSurface.setFacialShapeStrength(param);
        }

    }

    public void setFilter(Filter filter) {
        this.setFilter(filter, 0);
    }

    public void setFilter(Filter filter, int motion) {
        this.renderSurface.setFilter(filter, motion);
        this.renderSurface.requestRender();
    }

    public void setFilterStrength(float strength) {
        this.renderSurface.setFilterStrength(strength);
        this.renderSurface.requestRender();
    }

    public void setFrameCaptureListener(RenderSurface.FrameCaptureListener listener) {
        if (this.renderSurface != null) {
            this.renderSurface.setFrameCaptureListener(listener);
        }

    }

    public void setGamma(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setGamma(param);
        }

    }

    public void setHighlight(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setHighlight(param);
        }

    }

    public void setImage(byte[] data) {
        this.renderSurface.setImageAsync(data);
        // Relayouts with the current fit flag so the display rect follows the new image's size.
        this.applyLayoutChange(this.fitToParent);
        this.renderSurface.requestRender();
    }

    public void setImageMarks(int format, int orientation, float[][] marks2D, float[][] markEulerAngles, float[][] marks66, float[][] marks3D, float[][] translate, float[] imageScale, int flip) {
        if (this.renderSurface != null) {
            this.renderSurface.setImageMarks(format, orientation, marks2D, markEulerAngles, marks66, marks3D, translate, imageScale, flip);
        }

    }

    public void setInitEnableEffect(boolean enableEffect) {
        this.renderSurface.setInitEnableEffect(enableEffect);
        this.renderSurface.requestRender();
    }

    public void setIsPreviewMirror(boolean isPreviewMirror) {
        if (this.renderSurface != null) {
            this.renderSurface.setIsPreviewMirror(isPreviewMirror);
        }

    }

    /**
     * filterPath must be non-null. It matches three fixed asset paths exactly, with no prefix or
     * case folding.
     */
    public boolean isBlingFilter(String filterPath) {
        return filterPath.equals("filters/bling/Gold") || filterPath.equals("filters/bling/Multi") || filterPath.equals("filters/bling/Origin");
    }

    /**
     * setCoverImage reads this flip state to decide whether to mirror the cover.
     */
    public boolean isMirrored() {
        return this.renderSurface.isPreviewFlip();
    }

    public void setModified(boolean modified) {
        this.renderSurface.setModified(modified);
    }

    public void setOnImageLayoutDoneListener(FilterView.ImageLayoutDoneListener layoutDoneListener) {
        this.imageLayoutDoneListener = layoutDoneListener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener errorListener) {
        if (this.renderSurface != null) {
            this.renderSurface.setOnRecorderErrorListener(errorListener);
        }

    }

    public void setOpenEffect(boolean openEffect) {
        this.renderSurface.setOpenEffect(openEffect);
    }

    public void setParticles(float[] particles) {
        this.renderSurface.setParticles(particles);
        this.renderSurface.requestRender();
    }

    public void setPicRotate(int param) {
        if (this.renderSurface != null) {
            this.renderSurface.setPicRotate(param);
        }

    }

    public void setPreviewDisplayRectDoneListener(FilterView.PreviewDisplayRectListener layoutDoneListener) {
        this.previewDisplayRectListener = layoutDoneListener;
    }

    public void setPreviewSize(int width, int height) {
        if (this.renderSurface != null) {
            this.renderSurface.setPreviewSize(width, height);
        }

    }

    public void setSaturation(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setSaturation(param);
        }

    }

    public void setShadow(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setShadow(param);
        }

    }

    public void setSharpness(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setSharpness(param);
        }

    }

    public void setSticker(String sticker, StickerCallback callback) {
        if (this.renderSurface != null) {
            this.renderSurface.setSticker(sticker, callback);
        }

    }

    public void setStickerSaveInfo(StickerSaveInfo stickerSaveInfo) {
        if (this.renderSurface != null) {
            this.renderSurface.setStickerSaveInfo(stickerSaveInfo);
        }

    }

    public void setSurfaceListener(FilterView.SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public void setSurfaceRotation(int rotation, boolean rotateWithDevice, boolean showScreenWidescreen) {
        if (this.renderSurface != null) {
            this.renderSurface.setRotation(rotation, rotateWithDevice, showScreenWidescreen);
        }

        // Stored here too, because setDeviceRotation and setImage read the local copy.
        this.rotateWithDevice = rotateWithDevice;
        this.renderSurface.requestRender();
    }

    public void setTrackMode(boolean isLive) {
        if (this.detectInitialized) {
            if (isAndroid403()) {
                return;
            }

            // Locks on this like setFaceDetectPrecisionType, so a mode change cannot interleave
            // with a detector reinitialisation.
            synchronized (this) {
                if (this.detector != null) {
                    this.detector.setTrackMode(isLive);
                }
            }
        }

    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        if (this.renderSurface != null) {
            this.renderSurface.setVideoRecorderCallBack(callBack);
        }

    }

    public void setVignette(float strength) {
        this.renderSurface.setVignette(strength);
        this.renderSurface.requestRender();
    }

    public void setWaterMark(Watermark watermark) {
        if (this.renderSurface != null) {
            this.renderSurface.setWaterMark(watermark);
        }

    }

    public void setWhite(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setWhiteStrength(param);
        }

    }

    public void setWhiteblance(float param) {
        if (this.renderSurface != null) {
            this.renderSurface.setWhiteblance(param);
        }

    }

    public void setCorection(int param) {
    }

    public void setScaleToFit(boolean param) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children from displayRect rather than from RelativeLayout rules.
        this.layoutViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The container size changed, so the display rect is recomputed with the current fit flag.
        this.applyLayoutChange(this.fitToParent);
    }

    /**
     * Returns false and leaves displayRect untouched while the image or this view has a zero width
     * or height.
     */
    protected boolean computeDisplayRect(boolean fitToparent) {
        int imageWidth;
        int imageHeight;
        int containerWidth;
        int containerHeight;
        if ((imageWidth = this.renderSurface.getImageWidth()) != 0 && (imageHeight = this.renderSurface.getImageHeight()) != 0 && (containerWidth = this.getWidth()) != 0 && (containerHeight = this.getHeight()) != 0) {
            // An aspect of 0.75 keeps the image's own size. For a 16:9 aspect, the side that is
            // not larger becomes the larger side times the screen ratio. Any other aspect sets
            // that side to the larger side times the aspect, e.g. 1280x720 with aspect 1.0 becomes
            // 1280x1280.
            if (this.renderSurface.getAspect() == 0.75F) {
                ;
            } else if (CommonUtil.is169Ratio(this.renderSurface.getAspect())) {
                if (imageWidth >= imageHeight) {
                    imageHeight = (int) ((float) imageWidth * CommonUtil.getScreenRatio(this.context));
                } else {
                    imageWidth = (int) ((float) imageHeight * CommonUtil.getScreenRatio(this.context));
                }
            } else if (imageWidth >= imageHeight) {
                imageHeight = (int) ((float) imageWidth * this.renderSurface.getAspect());
            } else {
                imageWidth = (int) ((float) imageHeight * this.renderSurface.getAspect());
            }

            // A 90 or 270 degree rotation swaps width and height so the rect matches the image as
            // shown.
            if (this.renderSurface.getImageRotation() % 180 != 0) {
                int temp = imageHeight;
                imageHeight = imageWidth;
                imageWidth = temp;
            }

            this.displayRect = new RectF(0.0F, 0.0F, (float) imageWidth, (float) imageHeight);
            RectF parentRect = new RectF(0.0F, 0.0F, (float) containerWidth, (float) containerHeight);
            Matrix matrix = new Matrix();
            // Scales the rect evenly to fit the container and centres it, e.g. 1280x1280 in
            // 1080x1920 gives 1080x1080 with top 420.
            matrix.setRectToRect(this.displayRect, parentRect, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(this.displayRect);
            // The listener receives the container rect, not the fitted displayRect.
            if (this.previewDisplayRectListener != null) {
                this.previewDisplayRectListener.onPreviewDisplayRectDone(parentRect);
            }

            return true;
        } else {
            return false;
        }
    }

    public void applyLayoutChange(boolean fitToparent) {
        this.fitToParent = fitToparent;
        if (this.computeDisplayRect(fitToparent)) {
            // Casts the layout params to RelativeLayout ones, as assigned in setup.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.renderSurface.getLayoutParams();
            params.width = (int) this.displayRect.width();
            params.height = (int) this.displayRect.height();
            RelativeLayout.LayoutParams animationParams = (RelativeLayout.LayoutParams) this.animationView.getLayoutParams();
            animationParams.width = (int) this.displayRect.width();
            animationParams.height = (int) this.displayRect.height();
            // View.post runs the layout request on the UI thread, so this method can be reached
            // from the thread that delivers frames.
            this.post(new Runnable() {
                @Override
                public void run() {
                    renderSurface.requestLayout();
                }
            });
        }
    }

    @Override
    public void onDetect2D(float[][] facePoints2D, float[][] eulerAngles, float[][] gesture66, float[][] eulerAnglesAdv) {
        // Only the 2D points and Euler angles are kept; the gesture and advanced-angle arrays are
        // ignored.
        this.marks2D = facePoints2D;
        this.eulerAngles = eulerAngles;
    }

    @Override
    public void onDetect3D(float[][] facePoints3D, float[][] eulerAngles, float[][] rotation, float[] transTrans) {
    }

    /**
     * Converts the preview orientation and a device rotation into displayRotation. With
     * rotateWithDevice, orientation 90 and rotation 0 give ((0-90)%360+360)%360 = 270. Without it,
     * orientations 90 and 270 map to a fixed 180 and 0. Any other orientation leaves
     * displayRotation as it was, yet still publishes it.
     */
    public void setDeviceRotation(int orientation, int rotation) {
        if (this.rotateWithDevice) {
            switch (orientation) {
                case 0 : this.displayRotation = (360 - rotation) % 360;break;
                case 90 : this.displayRotation = ((rotation - 90) % 360 + 360) % 360;break;
                case 180 : this.displayRotation = rotation;break;
                case 270 : this.displayRotation = ((rotation - 270) % 360 + 360) % 360;break;
                default:break;
            }
        } else {
            switch (orientation) {
                case 0 : this.displayRotation = (360 - rotation) % 360; break;
                case 90 : this.displayRotation = 180; break;
                case 180 : this.displayRotation = rotation; break;
                case 270 : this.displayRotation = 0; break;
                default:break;
            }
        }

        // Written to static DetectUtils fields, so the value applies to every user of them in the
        // process; setImage derives the detection orientation from ROTATE_DEGREE.
        DetectUtils.ROTATE_DEGREE = this.displayRotation;
        DetectUtils.PREVIEW_DEGREE = orientation;
        LogUtil.logV("setDeviceRotation", "rotation:" + orientation);
        this.renderSurface.setDeviceRotation(orientation);
    }

    @Override
    public void onSurfaceCreated() {
        // Waits for any holder of the shared lock, then defers the rest to the UI thread through
        // the view's handler, which exists only while the view is attached.
        synchronized (this.frameSyncLock) {
        }
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (imageLayoutDoneListener != null) {
                    imageLayoutDoneListener.onImageLayoutDone(displayRect);
                }

                // The surface is ready, so the shared cover image reference is released.
                cachedImage = null;
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceReady();
                }
            }
        });
    }

    /**
     * Converts the bitmap to NV21 and feeds it through the byte-array path; odd sizes lose one
     * pixel, e.g. 1001x667 becomes 1000x666.
     */
    public void setImage(Bitmap bitmap) {
        // NV21 needs even dimensions; the width is then padded to a multiple of 4
        int width = bitmap.getWidth() & -2;
        int height = bitmap.getHeight() & -2;
        byte[] nv21 = new byte[width * height * 3 / 2];
        nv21 = ColorSpaceConvert.convertBitmap(bitmap, new Point(), 1);
        int alignedWidth = width;
        // For example, width 1002 becomes (1002+3)/4*4 = 1004, and YuvUtil rewrites the buffer to
        // that stride while the height stays the same.
        if (width % 4 != 0) {
            alignedWidth = (width + 3) / 4 * 4;
            nv21 = YuvUtil.nv21Align4(nv21, width, height);
        }

        this.setImage(nv21, alignedWidth, height);
    }

    /**
     * Per-frame entry point: it relayouts when the frame size changes, runs detection unless
     * paused, then passes the frame and landmarks to the surface.
     */
    public void setImage(byte[] data, int imageWidth, int imageHeight) {
        if (imageWidth != this.bufferWidth || imageHeight != this.bufferHeight) {
            this.bufferWidth = imageWidth;
            this.bufferHeight = imageHeight;
            this.applyLayoutChange(this.fitToParent);
        }

        // Without a detector only the 2D marks and angles are cleared; the 66-point, 3D, translate
        // and scale arrays keep any earlier values.
        if (this.detector == null) {
            this.marks2D = null;
            this.eulerAngles = null;
        } else if (!this.detectPaused) {
            // Inverts the published display rotation, e.g. ROTATE_DEGREE 270 gives 90 and 0 gives
            // 0.
            int orientation = (360 - DetectUtils.ROTATE_DEGREE) % 360;
            this.detector.detectFrame(data, imageWidth, imageHeight, this.rotateWithDevice, orientation);
            this.marks2D = this.detector.getMarks();
            this.eulerAngles = this.detector.getEulerAngles();
            this.marks66 = this.detector.get66Marks();
            this.marks3D = this.detector.get3DMarks();
            this.translate = this.detector.getTranslate();
            this.imageScale = this.detector.getImageScale();
        }

        if (this.renderSurface != null) {
            this.renderSurface.setImage(data, imageWidth, imageHeight, this.marks2D, this.eulerAngles, this.marks66, this.marks3D, this.translate, this.imageScale);
        }

    }

    public void blendBitmaps(Bitmap blurBg, Bitmap sharpBg) {
        this.renderSurface.blendBitmaps(blurBg, sharpBg);
    }

    /**
     * Receives the container rect each time computeDisplayRect succeeds.
     */
    public interface PreviewDisplayRectListener {
        void onPreviewDisplayRectDone(RectF rect);
    }

    /**
     * Called on the UI thread with displayRect after the surface is created.
     */
    public interface ImageLayoutDoneListener {
        void onImageLayoutDone(RectF rect);
    }

    /**
     * Called on the UI thread after the surface is created and the cached cover image is dropped.
     */
    public interface SurfaceListener {
        void onSurfaceReady();
    }
}
