/*
 * Draws a ProgressBar as a pie: a filled background circle, solid or a two-colour linear gradient,
 * then a sector swept clockwise from twelve o'clock in proportion to getProgress, then up to two
 * circular outlines. onMeasure keeps exact sizes as given and otherwise uses twice the radius. It
 * then resets radius to half the smaller side, and onDraw centres every shape at (radius, radius),
 * so the drawing fills the top-left square. The gradient shader and the sector rectangle are
 * created on the first draw and kept after that.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cydelor.challenge.R;

/**
 * 扇形进度条
 */
public class SectorProgressView extends ProgressBar {

    // cache
    private Paint backgroundPaint;
    private Paint sectorPaint;
    private Paint outerBorderPaint;
    private Paint borderPaint;
    private RectF sectorRect;

    private int backgroundColor;

    // 背景的渐变色，起始颜色
    private int startColor;
    // 背景的渐变色，结束颜色
    private int endColor;
    // 扇形的颜色
    private int sectorColor;
    // 背景外边框的颜色
    private int borderColor;
    // 背景外外边框的颜色
    private int outerBorderColor;

    private int radius;
    // 背景外边框的宽度
    private int borderWidth;
    // 背景外外边框的宽度
    private int outerBorderWidth;

    private int viewWidth, viewHeight;

    // 渐变色 shader
    private Shader gradientShader;

    public SectorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);
        sectorPaint.setColor(sectorColor);

        outerBorderPaint = new Paint();
        outerBorderPaint.setStyle(Paint.Style.STROKE);
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setColor(outerBorderColor);
        outerBorderPaint.setStrokeWidth(outerBorderWidth);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SectorProgressView);
        backgroundColor = array.getColor(R.styleable.SectorProgressView_sector_background, Color.parseColor("#33FFFFFF"));
        // The gradient colours default to 0. onDraw builds the gradient only when both are
        // non-zero, so fully transparent black in either one leaves the background solid.
        startColor = array.getColor(R.styleable.SectorProgressView_sector_startColor, 0);
        endColor = array.getColor(R.styleable.SectorProgressView_sector_endColor, 0);
        sectorColor = array.getColor(R.styleable.SectorProgressView_sector_color, Color.parseColor("#FFFFFFFF"));
        borderColor = array.getColor(R.styleable.SectorProgressView_border_color, 0);
        outerBorderColor = array.getColor(R.styleable.SectorProgressView_outer_border_color, 0);

        // The default of 36 is in pixels, not dp. It matters only when a dimension is not EXACTLY:
        // onMeasure then uses 72 px for that side.
        radius = (int) array.getDimension(R.styleable.SectorProgressView_radius, 36);
        borderWidth = (int) array.getDimension(R.styleable.SectorProgressView_border_width, 0);
        outerBorderWidth = (int) array.getDimension(R.styleable.SectorProgressView_outer_border_width, 0);
        array.recycle();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int x = radius;
        int y = radius;
        // 方法是同步的，尽量少的创建变量，减少方法耗时，减少被阻塞的时间
        if (gradientShader == null && startColor != 0 && endColor != 0) {
            gradientShader = new LinearGradient(0, 0, viewWidth, viewHeight, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
            backgroundPaint.setShader(gradientShader);
        }

        // 画背景圆形
        canvas.drawCircle(x, y, radius - borderWidth, backgroundPaint);
        // 扇形的范围，不会超过边框
        if (sectorRect == null) {
            // Inset by borderWidth from the square of the smaller side. For example, a 100x100
            // view with border 4 gives (4,4,96,96), a sector radius of 46 that matches the
            // background circle's 50 - 4. The rectangle uses the size known at the first draw.
            sectorRect = new RectF(borderWidth, borderWidth, Math.min(viewWidth, viewHeight) - borderWidth, Math.min(viewWidth, viewHeight) - borderWidth);
        }
        // 画进度的扇形
        int progress = getProgress();
        // The sweep is progress * 3.6 degrees, truncated. Progress 25 gives 90, 100 gives a full
        // 360, and 1 gives 3 because 3.6 is cut down.
        canvas.drawArc(sectorRect, 270, (int) (progress * 3.6), true, sectorPaint);
        // 画背景边框
        if (borderWidth != 0) {
            canvas.drawCircle(x, y, radius - borderWidth, borderPaint);
        }
        // 画背景外边框
        if (outerBorderWidth != 0) {
            canvas.drawCircle(x, y, radius, outerBorderPaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the given size. AT_MOST and UNSPECIFIED both fall back to twice the
        // current radius.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = radius * 2;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = radius * 2;
        }
        // For an exact 120x80 spec, radius becomes 40 and all shapes fill the left 80x80.
        radius = Math.min(viewWidth, viewHeight) / 2;
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
