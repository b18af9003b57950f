/*
 * A TextView drawn on a slanted parallelogram. onDraw first paints the background drawable into an
 * offscreen layer and masks it to the parallelogram, then lets the normal text drawing run on top.
 * The slant comes from the angle attribute and the view height, and direction picks which way the
 * shape leans. The masking mode depends on the API level, chosen once in initPaint.
 */
package com.cydelor.challenge.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cydelor.challenge.R;

public class ParallelogramTextView extends AppCompatTextView {
    private Path path = new Path();
    private Paint paint;
    private Drawable background;
    private float radius;
    private int angle;
    private int direction;
    /**
     * The horizontal shift between the top and bottom edges. A value of 0 makes the next draw
     * compute it from angle, after which it is kept.
     */
    private float slantOffset; // 距离对边距离
    private boolean useDstOut;
    private PorterDuffXfermode xfermode;

    public ParallelogramTextView(Context context) {
        // Reads no attributes, so radius, angle and direction stay 0 and there is no background.
        super(context);
        initPaint();
    }

    public ParallelogramTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallelogramTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ParallelogramTextView);
        background = ta.getDrawable(R.styleable.ParallelogramTextView_parallel_background);
        radius = ta.getDimension(R.styleable.ParallelogramTextView_parallel_radius, 0);
        angle = ta.getInt(R.styleable.ParallelogramTextView_parallel_angle, 0);
        direction = ta.getInt(R.styleable.ParallelogramTextView_parallel_direction, 0);
        ta.recycle();

        // initPaint runs after the attributes are read because the corner rounding uses radius.
        initPaint();
    }

    private void drawParallelogram(Canvas canvas) {

        int tvWidth = this.getMeasuredWidth();
        int tvHeight = this.getMeasuredHeight();

        if (tvWidth < 0 || tvHeight < 0) {
            return;
        }
        int measureHeight = tvHeight;
        // Computed once from the measured height. For example, angle 30 and height 40 give
        // tan(30°) x 40 ≈ 23 px. An angle of 0 keeps the offset at 0, so this runs again on every
        // draw.
        if (slantOffset == 0) {
            slantOffset = (float)computeOffset(angle, measureHeight);
        }
        path.reset();
        switch (direction) {
            // In direction 0 the top edge starts at slantOffset and the bottom edge ends at width
            // - slantOffset; direction 1 mirrors this. Any other value leaves the path empty.
            case 0:
                path.moveTo(slantOffset, 0);
                path.lineTo(tvWidth, 0);
                path.lineTo(tvWidth - slantOffset, tvHeight);
                path.lineTo(0, tvHeight);
                break;
            case 1:
                path.moveTo(0, 0);
                path.lineTo(tvWidth - slantOffset, 0);
                path.lineTo(tvWidth, tvHeight);
                path.lineTo(slantOffset, tvHeight);
                break;
        }

        path.close();

        // The offscreen layer limits the mask to the background just drawn rather than to whatever
        // lies under the view.
        int saveCount = canvas.saveLayer(0, 0, tvWidth, tvHeight, paint, Canvas.ALL_SAVE_FLAG);
        if (background != null) {
            background.setBounds(0, 0, tvWidth, tvHeight);
            background.draw(canvas);
        }

        paint.setXfermode(xfermode);
        // From API 28 the area outside the path is erased with DST_OUT using the inverse fill.
        // Earlier versions keep only the area under the path with DST_IN.
        if (useDstOut) {
            drawInversePath(canvas);
        } else {
            canvas.drawPath(path, paint);
        }
        // The xfermode is cleared before restoring because the layer is composited with this same
        // paint.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawInversePath(Canvas canvas) {
        if (!path.isInverseFillType()) {
            path.toggleInverseFillType();
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Negative angles give the same offset as positive ones because the absolute value is used.
     */
    private double computeOffset(int angle, double height) {
        double radian = Math.toRadians(Math.abs(angle));
        return Math.tan(radian) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawParallelogram(canvas);
        // super.onDraw runs after the mask, so the text sits above the shape and is not masked
        // with it.
        super.onDraw(canvas);
    }

    public void setDirection(int d) {
        if (direction == d) {
            return;
        }
        direction = d;
        invalidate();
    }

    public void setParallelColor(int color) {
        background = new ColorDrawable(color);
        invalidate();
    }

    public void setParallelDrawable(Drawable drawable) {
        background = drawable;
        invalidate();
    }

    private void initPaint() {
        useDstOut = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Corner rounding applies only below API 28; on the DST_OUT path the radius is 0.
        paint.setPathEffect(new CornerPathEffect(useDstOut ? 0 : radius));

        xfermode = new PorterDuffXfermode(useDstOut ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
    }
}
