/*
 * Draws a string along a quadratic curve spanning the view's width, with color, size, style, bend
 * amount, bend direction and an optional guide line taken from XML attributes. onDraw rebuilds the
 * path each frame from the current size, so setText and setOffset only store a value and
 * invalidate.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.R;

/**
 * 弯曲文字的 View
 */
public class CurveTextView extends View {
    private Paint textPaint;
    private Path textPath;
    /**
     * 文字内容
     */
    private String text;
    /**
     * 文字颜色
     */
    private int textColor = Color.BLACK;
    /**
     * 文字大小
     */
    private float textSize = 36;
    /**
     * 字体风格类型
     * 0：正常
     * 1：粗体
     */
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * When true, the curve itself is stroked as a guide under the text.
     */
    private boolean showXLine;

    /**
     * 弯曲的方向
     */
    private int direction = 1;

    /**
     * 弯曲程度
     */
    private float offset;

    /**
     * Built in code, the view keeps the field defaults: no text, direction 1, offset 0, so nothing
     * shows until setText.
     */
    public CurveTextView(Context context) {
        super(context);
        initPaint();
    }

    public CurveTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CurveTextView);
        text = ta.getString(R.styleable.CurveTextView_curve_text);
        textColor = ta.getColor(R.styleable.CurveTextView_curve_text_color, Color.BLACK);
        textSize = ta.getDimension(R.styleable.CurveTextView_curve_text_size, 36);
        showXLine = ta.getBoolean(R.styleable.CurveTextView_curve_x_line, false);
        offset = ta.getDimension(R.styleable.CurveTextView_curve_offset, 0);

        // Style codes other than 0 and 1 keep the default typeface.
        int textStyle = ta.getInt(R.styleable.CurveTextView_curve_text_style, 0);
        direction = ta.getInt(R.styleable.CurveTextView_curve_direction, 1);
        //根据配置选取所需要的字体
        if (textStyle == 0) {
            typeface = Typeface.DEFAULT;
        } else if (textStyle == 1) {
            typeface = Typeface.DEFAULT_BOLD;
        }

        ta.recycle();
        initPaint();
    }

    /**
     * Color, size and typeface are captured once here; nothing changes them afterwards.
     */
    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
        textPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPath.reset();
        textPath.moveTo(0, direction > 0 ? 0 : offset);
        // A positive direction bends the curve down, otherwise it bows up; the midpoint is (start
        // + 2 * control + end) / 4, so direction 1, height 100, offset 0 puts it at y 50, and
        // direction -1, offset 20 keeps the ends at y 20 and lifts the middle to 0.
        textPath.quadTo(getWidth() / 2f, direction > 0 ? getHeight() + offset : direction * offset, getWidth(), direction > 0 ? 0 : offset);
        if (showXLine) {
            //绘制辅助线
            textPaint.setStyle(Paint.Style.STROKE);
            // Style goes back to FILL afterwards because the same paint draws the text.
            textPaint.setStrokeWidth(1);
            canvas.drawPath(textPath, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        // 以 textPath 为 baseline，向下偏移 textSize
        if (text != null) {
            // With center alignment and no horizontal offset, the text sits centered along the
            // curve's length.
            canvas.drawTextOnPath(text, textPath, 0, textSize, textPaint);
        }
    }

    public void setOffset(float offset) {
        // Negative offsets are clamped to 0.
        this.offset = Math.max(offset, 0);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
