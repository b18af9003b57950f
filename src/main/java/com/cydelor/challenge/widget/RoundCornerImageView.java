/*
 * Shows an image clipped to a rectangle with rounded corners, where a corner type picks which
 * corners are rounded, plus an optional solid border that follows the same outline. Every image
 * setter turns its input into a Bitmap and calls updateShader. updateShader wraps the bitmap in a
 * clamped BitmapShader, lays out the view, content and border-inner rectangles, and builds a
 * centre-crop matrix; size, border and corner-type changes go through the same path. onDraw
 * recomputes the corner radii and paints the shader into the content rectangle on an offscreen
 * layer. It then erases everything outside the rounded outline with DST_OUT and, if a border width
 * is set, draws the border on a second layer. Setup requested before init has run is deferred
 * through a flag and replayed by init.
 */
package com.cydelor.challenge.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cydelor.challenge.R;

/**
 * 支持 xml 指定圆角大小，圆角类型的控件
 */
public class RoundCornerImageView extends AppCompatImageView {

    /**
     * getScaleType always reports this value and setScaleType rejects any other, because
     * updateShaderMatrix computes the centre crop itself.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private Bitmap bitmap;
    private final RectF contentRect = new RectF();// 内容区域，不包含边框
    private final RectF viewRect = new RectF();// 整个区域
    private final RectF borderRect = new RectF();// 边框的内部边界，边框本质是矩形边框，这个是边框区域的内部矩形区域，borderWidth 为 0 时，与内容区域一样

    private BitmapShader bitmapShader;//渲染时使用的 shader
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Holds an x and a y radius for each corner, in the order Path.addRoundRect reads them:
     * indices 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7 bottom-left.
     */
    private float[] cornerRadii = new float[8];  // 圆角参数
    private int bitmapWidth;
    private int bitmapHeight;

    // 填充 Bitmap，包含内容和边框颜色
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * Opens both offscreen layers and, with DST_OUT set for a single draw, erases from them. Its
     * xfermode is reset to null after each use so that the next saveLayer, which reads this paint,
     * composites the layer normally.
     */
    private final Paint layerPaint = new Paint();

    // 画图过程使用的临时变量。使用成员变量是为了避免画图过程过多的申请内存，导致触发 GC
    private Path roundRectPath = new Path();
    private Xfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);//差集模式
    private Xfermode clipXfermode;
    private Path ringPath = new Path();

    private int cornerType;
    private int cornerRadius;
    private int borderWidth; //边框宽度
    private int borderColor; //边框颜色
    /**
     * Set once in init for API 28 and later. It chooses between Path.op and an even-odd fill when
     * drawClippedImage builds the clip.
     */
    private boolean useDifferenceClip;
    /**
     * When true, the image spans the whole view and the border is painted over its edge. When
     * false, contentRect is inset by borderWidth so the image sits inside the border.
     */
    private boolean borderOverlay;

    private boolean initialized;
    /**
     * updateShader sets this while initialized is still false. An image can reach the overridden
     * setters before init has run, and init replays that single request.
     */
    private boolean pendingSetup;
    private ColorFilter colorFilter;

    public RoundCornerImageView(Context context) {
        super(context);
        // Attributes are not read on this path, so cornerRadius, cornerType, borderWidth and
        // borderColor keep their field default of 0 until a setter changes them.
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 读取配置
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundCornerImageView, defStyleAttr, 0);

        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_round_corner_radius, 0);
        // A type of 0 falls to the default branch of updateCornerRadii, which rounds all four
        // corners. When the attribute is absent, the border colour defaults to black.
        cornerType = typedArray.getInt(R.styleable.RoundCornerImageView_round_corner_type, 0);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_border_width, 0);
        borderColor = typedArray.getColor(R.styleable.RoundCornerImageView_border_color, Color.BLACK);
        borderOverlay = typedArray.getBoolean(R.styleable.RoundCornerImageView_border_overlay, false);

        typedArray.recycle();

        init();
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted, not even the border.
        if (getDrawable() == null) {
            return;
        }
        // The radii are rebuilt on every draw from cornerType and cornerRadius, so a setCornerType
        // change takes effect on the next frame.
        updateCornerRadii();
        drawClippedImage(canvas);
        if (borderWidth != 0) {
            drawBorderLayer(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The rectangles and the shader matrix are derived from getWidth and getHeight, so a size
        // change must rebuild them.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is rejected. False returns without calling the superclass.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // The border paint needs only its colour changed, so a redraw is enough and the shader is
        // not rebuilt.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(boolean overlay) {
        // Overlay changes contentRect, so the shader matrix has to be recomputed.
        if (overlay == borderOverlay) {
            return;
        }
        borderOverlay = overlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // This is an identity comparison: an equal but distinct filter object is still applied.
        if (cf == this.colorFilter) {
            return;
        }

        colorFilter = cf;
        // The filter goes on bitmapPaint only, so it tints the image but not the border.
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    public void setCornerType(int cornerType) {
        if (this.cornerType == cornerType) {
            return;
        }

        this.cornerType = cornerType;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable gives a null bitmap, and updateShader then returns without changing the
        // shader or the rectangles.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The superclass resolves the resource, so the resulting drawable is read back through
        // getDrawable. setImageURI below works the same way.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

    private void drawClippedImage(Canvas canvas) {
        // The offscreen layer makes DST_OUT erase only the image pixels just drawn, not whatever
        // the parent drew beneath this view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
        // The shader matrix already maps the bitmap into contentRect, so filling that rectangle
        // paints the cropped image.
        canvas.drawRect(contentRect, bitmapPaint);
        layerPaint.setXfermode(clipXfermode);
        // Both branches give the same rounded shape with DST_OUT. On P and later, the ring (rect
        // minus rounded rect) comes from Path.op. Before P, an even-odd path of the rect and the
        // rounded rect gives the same ring.
        if (useDifferenceClip) {
            drawRingPath(canvas, layerPaint, contentRect);
        } else {
            // ringPath is a reused field, so it must be cleared here or contours from earlier
            // draws would accumulate.
            ringPath.reset();
            ringPath.setFillType(Path.FillType.EVEN_ODD);
            ringPath.addRect(contentRect, Path.Direction.CCW);
            ringPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CCW);
            canvas.drawPath(ringPath, layerPaint);
        }
        layerPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    private void init() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        useDifferenceClip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // Runs the setup that a setter asked for before initialized became true, then clears the
        // request.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    // 转换成 Bitmap
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, or any drawable without intrinsic size (-1), is drawn into a
                // 2x2 bitmap and the shader matrix stretches it.
                bitmap = Bitmap.createBitmap(2, 2, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            // The bounds match the bitmap, so the drawable fills it. In the 2x2 case the shader
            // matrix scales it up: for a 200x100 content rect, 2*100 > 200*2 is false, so scale =
            // 200/2 = 100 and dv = (100 - 200) * 0.5 = -50, which centres a 200x200 fill.
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateCornerRadii() {
        // 圆角大小
        for (int i = 0; i < cornerRadii.length; ++i) {
            cornerRadii[i] = 0;
        }

        // 根据圆角类型设置圆角，默认 4 个角都有圆角
        switch (cornerType) {
            case 1: // 左上、左下
                cornerRadii[0] = cornerRadii[1] = cornerRadius;
                cornerRadii[6] = cornerRadii[7] = cornerRadius;
                break;
            case 2: // 左上、右上
                cornerRadii[0] = cornerRadii[1] = cornerRadius;
                cornerRadii[2] = cornerRadii[3] = cornerRadius;
                break;
            case 3: // 右上、右下
                cornerRadii[2] = cornerRadii[3] = cornerRadius;
                cornerRadii[4] = cornerRadii[5] = cornerRadius;
                break;
            case 4: // 右下、左下
                cornerRadii[4] = cornerRadii[5] = cornerRadius;
                cornerRadii[6] = cornerRadii[7] = cornerRadius;
                break;
            case 5: // 左上
                cornerRadii[0] = cornerRadii[1] = cornerRadius;
                break;
            case 6: // 右上
                cornerRadii[2] = cornerRadii[3] = cornerRadius;
                break;
            case 7: // 左下
                cornerRadii[6] = cornerRadii[7] = cornerRadius;
                break;
            case 8: // 右下
                cornerRadii[4] = cornerRadii[5] = cornerRadius;
                break;
            default:
                cornerRadii[0] = cornerRadii[1] = cornerRadius;
                cornerRadii[2] = cornerRadii[3] = cornerRadius;
                cornerRadii[4] = cornerRadii[5] = cornerRadius;
                cornerRadii[6] = cornerRadii[7] = cornerRadius;
                break;
        }
    }

    private void updateShader() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        // CLAMP repeats edge pixels for any area the bitmap does not cover after scaling and
        // translation.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(bitmapShader);

        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        layerPaint.setStyle(Paint.Style.FILL);
        layerPaint.setAntiAlias(true);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Worked example: for a 200x100 view with border 4 and overlay off, both contentRect and
        // borderRect become (4,4,196,96). With overlay on, contentRect stays (0,0,200,100) and
        // borderRect is (4,4,196,96).
        viewRect.set(0, 0, getWidth(), getHeight());

        contentRect.set(viewRect);
        borderRect.set(viewRect);

        if (!borderOverlay) {
            contentRect.inset(borderWidth, borderWidth);
        }

        borderRect.inset(borderWidth, borderWidth);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dv;
        float dh;

        shaderMatrix.set(null);

        // The aspect ratios are compared by cross-multiplying instead of dividing. When the bitmap
        // is relatively wider, it is scaled to the content height and centred horizontally. For
        // example, a 400x200 bitmap in a 100x100 rect gives 40000 > 20000, scale 0.5 and dh = (100
        // - 200) * 0.5 = -25, cropping 25 px from each side.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            // center crop
            scale = contentRect.height() / (float) bitmapHeight;
            dv = 0;
            dh = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) bitmapWidth;
            dh = 0;
            dv = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast snaps each offset to a whole pixel. The contentRect
        // origin is then added so that the image starts inside any border inset.
        shaderMatrix.postTranslate((int) (dh + 0.5f) + contentRect.left, (int) (dv + 0.5f) + contentRect.top);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawRingPath(Canvas canvas, Paint paint, RectF viewRect) {
        roundRectPath.reset();
        roundRectPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CCW);
        ringPath.addRect(contentRect, Path.Direction.CCW);
        ringPath.op(roundRectPath, Path.Op.DIFFERENCE);
        canvas.drawPath(ringPath, paint);
    }

    private void drawRoundRectPath(Canvas canvas, Paint paint, RectF viewRect) {
        roundRectPath.reset();
        roundRectPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(roundRectPath, paint);
    }

    private void drawBorderLayer(Canvas canvas) {
        // The whole view's rounded rect is filled with the border colour, then the rounded
        // borderRect is erased with DST_OUT. This leaves a band borderWidth wide that follows the
        // same corner radii.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
        drawRoundRectPath(canvas, borderPaint, viewRect);
        layerPaint.setXfermode(dstOutXfermode);
        drawRoundRectPath(canvas, layerPaint, borderRect);
        layerPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
