/*
 * Draws a round progress gauge with an animated wave: a light gray disc, a wave filled up to the
 * progress level and clipped to the disc, a border ring and a centred percentage. The view is
 * always twice the radius attribute, whatever the parent allows. The wave path is rebuilt each
 * frame from waveOffset, which a ValueAnimator started on the first draw moves across one
 * wavelength per second, repeating forever. Detaching cancels the animator, and setProgress moves
 * the water line and asks for a redraw.
 */
package com.cydelor.plugin.clean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cydelor.plugin.R;

public class WaveProgressView extends View {

    /**
     * Side of the square view in pixels, 2 * radius; also the wavelength of the wave.
     */
    private int waveSize;
    private int radius = 100;
    private int borderWidth;

    // Colors
    private int textColor;
    private int waveColor;
    private int borderColor;

    // Properties
    private int textSize;
    private int progress;
    private int waveHeight;
    private boolean hideText = false;

    private Paint wavePaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Path wavePath;
    private Path clipPath;
    private Rect textBounds;
    private ValueAnimator waveAnimator;

    /**
     * Horizontal shift of the wave in pixels, from 0 up to waveSize; written by the animator and
     * read in onDraw.
     */
    private int waveOffset = 0;
    /**
     * Makes onDraw start only one animator per attachment.
     */
    private boolean animationStarted = false;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initPaints();
        initPaths();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WaveProgressView);

        // When the attribute is absent, radius defaults to 100 px, not 100 dp.
        radius = array.getDimensionPixelSize(R.styleable.WaveProgressView_waveRadius, 100);
        waveSize = radius * 2;
        textColor = array.getColor(R.styleable.WaveProgressView_textColor, Color.BLACK);
        waveColor = array.getColor(R.styleable.WaveProgressView_waveColor, Color.RED);

        borderColor = array.getColor(R.styleable.WaveProgressView_waveBorderColor, Color.WHITE);
        borderWidth = array.getDimensionPixelOffset(R.styleable.WaveProgressView_borderWidth, dpToPx(2));

        textSize = array.getDimensionPixelSize(R.styleable.WaveProgressView_textSize, spToPx(16));
        waveHeight = array.getDimensionPixelSize(R.styleable.WaveProgressView_waveHeight, dpToPx(5));
        progress = array.getInteger(R.styleable.WaveProgressView_waveProgress, 0);
        hideText = array.getBoolean(R.styleable.WaveProgressView_hideText, false);

        array.recycle();
    }

    private void initPaths() {
        wavePath = new Path();
        clipPath = new Path();
        clipPath.reset();
        // The clip circle sits borderWidth inside the edge, so the wave stays inside the ring.
        clipPath.addCircle(radius, radius, radius - borderWidth, Path.Direction.CCW);
    }

    private void initPaints() {
        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the measure specs and always reports a waveSize square.
        setMeasuredDimension(waveSize, waveSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Build the wave path at its current offset
        wavePath.reset();
        // Starts one wavelength left of the view, shifted by the offset, at the water line.
        wavePath.moveTo(-waveSize + waveOffset, getWaveY());

        // Runs four times (i = -waveSize, 0, waveSize, 2 * waveSize). Each pass adds one
        // wavelength, a dip and a rise of waveHeight. The path covers x from -waveSize + offset to
        // 3 * waveSize + offset, so it spans the whole view at every offset.
        for (int i = -waveSize; i < waveSize * 3; i += waveSize) {
            wavePath.rQuadTo(waveSize / 4, waveHeight, waveSize / 2, 0);
            wavePath.rQuadTo(waveSize / 4, -waveHeight, waveSize / 2, 0);
        }

        // Closes the shape along the bottom edge so everything below the wave line is filled.
        wavePath.lineTo(waveSize, waveSize);
        wavePath.lineTo(0, getHeight());
        wavePath.close();

        // borderPaint is used as a fill for the gray backdrop, then set back to stroke style and
        // borderColor before the ring is drawn. That reset is why setBorderColor must also store
        // borderColor.
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.parseColor("#e6e6e6"));
        canvas.drawCircle(radius, radius, radius - borderWidth, borderPaint);

        canvas.save();

        // Draw wave
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // SRC_ATOP paints the wave only where the layer already has content, here the gray disc.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();


        // Draw circle/border
        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // The stroke is centred on the circle: with radius 100 and border 4 the circle has radius
        // 97 and the ring covers 95 to 99, inside the view edge.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2 - 1, borderPaint);

        if (!animationStarted) {
            // Start animation when the view is rendered
            animationStarted = true;
            startWaveAnimation();
        }

        // Draw text
        String drawText = progress + "%";
        if (hideText) {
            drawText = "";
        }
        textPaint.getTextBounds(drawText, 0, drawText.length(), textBounds);
        // Centres the text horizontally by half its width and puts the baseline half its height
        // below the centre.
        canvas.drawText(drawText, radius - textBounds.width() / 2, radius + textBounds.height() / 2, textPaint);

    }

    /**
     * Maps progress to the y of the water line, measured down from the top. With waveSize 200 and
     * progress 40, 200 - 0.4 * 200 = 120. Progress of 100 or more gives 0, the top edge, and
     * progress 0 gives waveSize, the bottom.
     */
    private int getWaveY() {
        int waveY;
        float percent = 1f * progress / 100 * 1f;

        if (percent >= 1f) {
            waveY = 0;
        } else {
            waveY = waveSize - (int) (percent * waveSize);
        }

        return waveY;
    }

    private void startWaveAnimation() {
        // Moving from 0 to waveSize shifts the wave exactly one wavelength, so each repeat starts
        // where the pattern looks the same and the loop shows no jump.
        waveAnimator = ValueAnimator.ofInt(0, waveSize);
        waveAnimator.setDuration(1000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        // The next draw after reattaching starts the animation again.
        animationStarted = false;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Changes the paint only; it shows on the next redraw, which the wave animator requests every
     * frame while it runs.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Changes the paint only; it shows on the next redraw, which the wave animator requests every
     * frame while it runs.
     */
    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Truncates rather than rounds: 2 dp at density 2.625 is 5.25, giving 5.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
