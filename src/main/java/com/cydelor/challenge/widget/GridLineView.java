/*
 * Draws a grid of lines over its area, with an optional outer border and optional L-shaped corner
 * marks, all inside a bounds rectangle that defaults to the full view. Sizes, colours, counts and
 * the border and corner switches are read from XML attributes in the three-argument constructor.
 * The two paints are built from those values afterwards, and onDraw draws the lines, then the
 * border, then the corners.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.R;

/**
 *
 * 默认 3行 3列
 */
public class GridLineView extends View {

    /**
     * rowNum is the number of equal slices the width is cut into, drawn as vertical lines.
     * columnNum is the number of slices the height is cut into, drawn as horizontal lines.
     */
    private int rowNum = 3;
    private int columnNum = 3;
    private float lineWidth;
    private int lineColor = Color.WHITE;

    private float cornerWidth;
    private float cornerLength;
    private int cornerColor = Color.WHITE;
    private boolean showBorder = false;
    private boolean showCorner = false;

    /**
     * Computed from the system display density when the class loads. At density 3.0, for example,
     * 1 dp gives 3 px and 4 dp gives 12 px.
     */
    private static final int defaultLineWidth = dpToPx(1);
    private static final int defaultCornerWidth = dpToPx(4);

    private Paint linePaint;
    private Paint cornerPaint;
    private Path cornerPath;
    private Rect bounds;

    /**
     * This constructor reads no attributes, so lineWidth and cornerWidth stay 0 (hairline strokes)
     * and the border and corners stay off.
     */
    public GridLineView(Context context) {
        super(context);
        initPaints();
    }

    public GridLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        // Paints are built after loadAttributes because they copy the widths and colours just
        // read.
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(cornerWidth);
        cornerPaint.setColor(cornerColor);

        // The corner joint radius is always half the default corner width, whatever
        // grid_corner_width is set to.
        float rdsRadius = defaultCornerWidth / 2.0f;
        cornerPaint.setPathEffect(new CornerPathEffect(rdsRadius));
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);

        cornerPath = new Path();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.GridLineView);
        lineColor = attrArray.getColor(R.styleable.GridLineView_grid_line_color, Color.WHITE);
        lineWidth = attrArray.getDimension(R.styleable.GridLineView_grid_line_width, defaultLineWidth);
        rowNum = attrArray.getInt(R.styleable.GridLineView_grid_row_num, 3);
        columnNum = attrArray.getInt(R.styleable.GridLineView_grid_column_num, 3);

        cornerColor = attrArray.getColor(R.styleable.GridLineView_grid_corner_color, Color.WHITE);
        cornerWidth = attrArray.getDimension(R.styleable.GridLineView_grid_corner_width, defaultCornerWidth);
        // A value of 0 means drawCorners derives the length from the cell size.
        cornerLength = attrArray.getDimension(R.styleable.GridLineView_grid_corner_length, 0);

        showBorder = attrArray.getBoolean(R.styleable.GridLineView_grid_show_border, false);
        showCorner = attrArray.getBoolean(R.styleable.GridLineView_grid_show_corner, false);

        attrArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are taken from the view size only when unset or empty. A non-empty rect from
        // setRect or from an earlier draw is reused as it is.
        if (bounds == null || bounds.isEmpty()) {
            bounds = new Rect(0, 0, getWidth(), getHeight());
        }

        int width = bounds.width();
        int height = bounds.height();

        canvas.save();
        // Translating to bounds.left and bounds.top lets the helpers draw from (0, 0); restore
        // undoes the translation.
        canvas.translate(bounds.left, bounds.top);

        //draw grid lines
        drawGridLines(canvas, width, height);

        //draw border
        drawBorder(canvas, width, height);

        //draw corners
        drawCorners(canvas, width, height);
        canvas.restore();
    }

    private void drawBorder(Canvas canvas, int width, int height) {
        if (!showBorder) {
            return;
        }
        canvas.drawRect(0, 0, width, height, linePaint);
    }

    private void drawCorners(Canvas canvas, int width, int height) {
        if (!showCorner) {
            return;
        }

        // These are the same width and height slices that drawGridLines uses.
        float widthUnit = width * 1.0f / rowNum;
        float heightUnit = height * 1.0f / columnNum;

        // Example: a 300x240 area with both counts at 3 gives slices of 100 and 80, so a
        // cornerLength of 0 yields arms of 0.3 x 80 = 24 px.
        float cornerLen = cornerLength == 0 ? 0.3f * Math.min(widthUnit, heightUnit) : cornerLength;
        //border top-left
        cornerPath.reset();

        // Each corner is one open three-point path that runs along one edge into the corner and
        // out along the other, so the CornerPathEffect rounds the joint.
        cornerPath.moveTo(0, cornerLen);
        cornerPath.lineTo(0, 0);

        cornerPath.lineTo(cornerLen, 0);

        canvas.drawPath(cornerPath, cornerPaint);

        //border top-right
        cornerPath.reset();

        cornerPath.moveTo(width - cornerLen, 0);
        cornerPath.lineTo(width, 0);
        cornerPath.lineTo(width, cornerLen);

        canvas.drawPath(cornerPath, cornerPaint);

        //border bottom-right
        cornerPath.reset();

        cornerPath.moveTo(width, height - cornerLen);
        cornerPath.lineTo(width, height);

        cornerPath.lineTo(width - cornerLen, height);

        canvas.drawPath(cornerPath, cornerPaint);

        //border bottom-left
        cornerPath.reset();

        cornerPath.moveTo(0, height - cornerLen);
        cornerPath.lineTo(0, height);

        cornerPath.lineTo(cornerLen, height);

        canvas.drawPath(cornerPath, cornerPaint);
    }

    private void drawGridLines(Canvas canvas, int width, int height) {

        // For width 300 and rowNum 3, lines fall at x = 100 and x = 200. A count of 1 or less
        // draws no lines in that direction.
        if (rowNum > 1) {
            float colWidth = width * 1.0f / rowNum;
            for (int i = 1; i < rowNum; i++) {
                float offset = i * colWidth;
                canvas.drawLine(offset, 0, offset, height, linePaint);
            }
        }

        if (columnNum > 1) {
            float rowHeight = height * 1.0f / columnNum;

            for (int i = 1; i < columnNum; i++) {
                float offset = i * rowHeight;
                canvas.drawLine(0, offset, width, offset, linePaint);
            }
        }
    }

    /**
     * Null or empty bounds are replaced with the full view on the next draw.
     */
    public void setRect(Rect bounds) {
        this.bounds = bounds;
        invalidate();
    }

    /**
     * This does not invalidate, so the change shows on the next redraw; setShowCorner behaves the
     * same way.
     */
    public void setShowBorder(boolean show) {
        showBorder = show;

    }

    public void setShowCorner(boolean show) {
        showCorner = show;
    }

    /**
     * Uses system resources because it runs from static initializers that have no Context. The
     * result is rounded to the nearest pixel.
     */
    private static int dpToPx(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }
}
