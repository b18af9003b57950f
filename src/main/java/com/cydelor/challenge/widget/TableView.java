/*
 * Draws a simple line chart in onDraw from state set by setupCoordinatorA and setupChart: axes
 * with titles, x labels spaced evenly, a path through the values scaled from 0 to the largest
 * value, an optional translucent fill under it and optional dots. Each setter replaces its fields
 * and calls invalidate, so the chart is redrawn in full every time.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small line chart: x labels along the bottom, one value per label, joined by a line with a
 * dot on each value; the y axis runs from 0 to the largest value.
 */
public class TableView extends View {
    /**
     * Paints are created once here and restyled by setupChart instead of in onDraw.
     */
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String xTitle = "";
    private String yTitle = "";
    /**
     * Empty arrays rather than null let onDraw loop and test lengths without null checks.
     */
    private String[] xLabels = new String[0];
    private float[] values = new float[0];
    private boolean fill;
    private boolean showDots = true;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Axis titles and the labels of the x axis. */
    public void setupCoordinatorA(String xTitle, String yTitle, String[] xLabels) {
        this.xTitle = xTitle == null ? "" : xTitle;
        this.yTitle = yTitle == null ? "" : yTitle;
        this.xLabels = xLabels == null ? new String[0] : xLabels;
        invalidate();
    }

    /** Colours of the dots and the line, whether the area under the line is filled, whether dots show, and the values. */
    public void setupChart(int dotColor, int lineColor, boolean fill, boolean showDots, float[] values) {
        dotPaint.setColor(dotColor);
        linePaint.setColor(lineColor);
        this.fill = fill;
        this.showDots = showDots;
        this.values = values == null ? new float[0] : values;
        invalidate();
    }

    public float[] getValues() {
        // Returns the stored array itself.
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps one text height of margin on the left, right and top, and two at the bottom for
        // the x labels.
        float left = getPaddingLeft() + textPaint.getTextSize();
        float right = getWidth() - getPaddingRight() - textPaint.getTextSize();
        float top = getPaddingTop() + textPaint.getTextSize();
        float bottom = getHeight() - getPaddingBottom() - 2 * textPaint.getTextSize();
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawText(yTitle, left, top - textPaint.descent(), textPaint);
        canvas.drawText(xTitle, right, bottom - textPaint.descent(), textPaint);
        // Points share the step of the longer of the two arrays, so labels and values line up by
        // index.
        int n = Math.max(values.length, xLabels.length);
        if (n == 0) {
            return;
        }
        // With one point the step is 0 and everything sits on the y axis; for example, 5 points
        // over 400 pixels gives a step of 100.
        float step = n > 1 ? (right - left) / (n - 1) : 0;
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], left + i * step, bottom + 1.5f * textPaint.getTextSize(), textPaint);
        }
        // max starts at 0, so the y axis always includes 0 and negative values are never scaled
        // up.
        float max = 0;
        for (float v : values) {
            max = Math.max(max, v);
        }
        if (values.length == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < values.length; i++) {
            float x = left + i * step;
            // Height is value over max times the plot height: with max 50 over a 200-pixel plot, a
            // value of 25 lands 100 pixels above the axis; if max is not above 0, every point sits
            // on the axis.
            float y = max > 0 ? bottom - (values[i] / max) * (bottom - top) : bottom;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (fill) {
            Path area = new Path(path);
            // Closes the area down to the x axis under the last point and back to the origin.
            area.lineTo(left + (values.length - 1) * step, bottom);
            area.lineTo(left, bottom);
            area.close();
            // A copy keeps linePaint's stroke style for the line drawn next.
            Paint fillPaint = new Paint(linePaint);
            fillPaint.setStyle(Paint.Style.FILL);
            // Alpha 60 out of 255 makes the fill faint so the line and dots stay visible on it.
            fillPaint.setAlpha(60);
            canvas.drawPath(area, fillPaint);
        }
        canvas.drawPath(path, linePaint);
        if (showDots) {
            for (int i = 0; i < values.length; i++) {
                float x = left + i * step;
                float y = max > 0 ? bottom - (values[i] / max) * (bottom - top) : bottom;
                // Dot radius is twice the line width, which is 4dp with the constructor's stroke.
                canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, dotPaint);
            }
        }
    }
}
