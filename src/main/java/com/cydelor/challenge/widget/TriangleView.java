/*
 * Draws an isosceles triangle filled with a drawable or color. The drawable is painted over the
 * whole view in an offscreen layer, and then the triangular path is drawn over it with a
 * PorterDuff mode. Direction picks the apex edge: 0 left, 1 top (the XML default), 2 right, 3
 * bottom. On Android P and later the path is inverse-filled so it covers everything outside the
 * triangle, and DST_OUT clears those pixels; earlier versions draw the plain path with DST_IN.
 */
package com.cydelor.challenge.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cydelor.challenge.R;

/**
 * 自定义视图 等腰三角形
 */
public class TriangleView extends View {

    private int direction;
    /**
     * Set by onMeasure and used both as the layer bounds and as the triangle's corners.
     */
    private int width;
    private int height;
    private Path path = new Path();
    private Paint paint;
    private Drawable arrowDrawable;
    private PorterDuffXfermode xfermode;
    private boolean useInverseFill;

    public TriangleView(Context context) {
        super(context);
        init();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        arrowDrawable = array.getDrawable(R.styleable.TriangleView_arrow_color);
        direction = array.getInt(R.styleable.TriangleView_arrow_direction, 1);
        array.recycle();
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        useInverseFill = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        xfermode = new PorterDuffXfermode(useInverseFill
                ? PorterDuff.Mode.DST_OUT
                : PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is rebuilt on every draw, so direction or size changes take effect at the next
        // invalidate.
        path.reset();

        switch (direction) {
            // apex on the left
            case 0:
                path.moveTo(0, height / 2.0f);
                path.lineTo(width, 0);
                path.lineTo(width, height);
                break;
            // apex on the right
            case 2:
                path.moveTo(width, height / 2.0f);
                path.lineTo(0, height);
                path.lineTo(0, 0);
                break;
            // apex at the bottom
            case 3:
                path.moveTo(width / 2.0f, height);
                path.lineTo(0, 0);
                path.lineTo(width, 0);
                break;
            // apex at the top
            case 1:
                path.moveTo(width / 2.0f, 0);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
            default:
                break;
        }
        path.close();

        // The drawable and the masking path go into a layer sized to the view, so the mode
        // combines only with the drawable and not with what the parent drew beneath;
        // restoreToCount then composites the result.
        final int count = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);

        if (null != arrowDrawable) {
            arrowDrawable.setBounds(0, 0, width, height);
            arrowDrawable.draw(canvas);
        }

        // The mode is set only for the mask draw and cleared afterwards, because the same paint is
        // passed to saveLayer on later frames.
        paint.setXfermode(xfermode);

        if (useInverseFill) {
            drawInversePath(canvas);
        } else {
            canvas.drawPath(path, paint);
        }
        paint.setXfermode(null);

        canvas.restoreToCount(count);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawInversePath(Canvas canvas) {
        // Path.reset keeps the fill type, so after the first frame the path is already inverse;
        // toggling without this check would flip it back on every other frame.
        if (!path.isInverseFillType()) {
            path.toggleInverseFillType();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize with a wanted size of 0 keeps an exact spec's size but yields 0 for AT_MOST
        // and UNSPECIFIED, so wrap_content measures to 0 and shows nothing.
        width = resolveSize(0, widthMeasureSpec);
        height = resolveSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setDirection(int direction) {
        if (this.direction == direction) {
            return;
        }
        this.direction = direction;
        invalidate();
    }

    public void setTriangleColor(int color) {
        //设置三角形颜色
        arrowDrawable = new ColorDrawable(color);
        invalidate();
    }

    public void setTriangleDrawable(Drawable drawable) {
        //设置三角形图像
        arrowDrawable = drawable;
        invalidate();
    }
}
