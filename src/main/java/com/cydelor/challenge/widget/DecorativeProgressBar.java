/*
 * Draws a ProgressBar as two trains of chevron arrows: one color fills the width up to the
 * progress point, and the other color fills the rest, pointing back toward it. A repeating
 * animator shifts both trains by up to one arrow pitch, and each frame invalidates the view, so
 * the arrows appear to slide endlessly. setProgress either animates to a target over 500 ms or,
 * for -1, loops through random values. Animation updates call ProgressBar.setProgress directly.
 * The animators are cancelled on detach and restarted on attach. In right-to-left layouts the two
 * colors trade sides.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;

import java.util.Random;

/**
 * Progress bar drawn as two opposing arrow trains that meet at the progress point. The arrows keep
 * scrolling while the bar is attached, driven by the animator started in initView().
 */
public class DecorativeProgressBar extends ProgressBar {

    /**
     * Without attributes, arrowWidth stays 0, so both draw methods return early and no arrows
     * appear.
     */
    public DecorativeProgressBar(Context context) {
        super(context);
        initView();
    }

    public DecorativeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorativeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initView because the paints use the colors and the slide
        // animator's range uses arrowWidth plus arrowPadding.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DecorativeProgressBar);
        leftColor = ta.getColor(R.styleable.DecorativeProgressBar_arrow_left_color, DEFAULT_LEFT_COLOR);
        rightColor = ta.getColor(R.styleable.DecorativeProgressBar_arrow_right_color, DEFAULT_RIGHT_COLOR);

        arrowWidth = ta.getDimensionPixelSize(R.styleable.DecorativeProgressBar_arrow_width, 0);
        arrowPadding = ta.getDimensionPixelSize(R.styleable.DecorativeProgressBar_arrow_padding, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.DecorativeProgressBar_progress_stroke_width, 0);

        // Period, in ms, of one arrow-pitch slide; it is also restored by setDuration after a
        // progress animation.
        duration = ta.getInteger(R.styleable.DecorativeProgressBar_android_duration, 300);
        ta.recycle();
        initView();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = getProgress();
        if (progress == 0) {
            return;
        }
        // Progress is treated as a percentage of the width whatever getMax returns; a width of 400
        // and progress 25 give widthLeft 100 and widthRight 300.
        int widthLeft = (int) (getWidth() / 100f * progress);
        int widthRight = getWidth() - widthLeft;

        float paddingLeft = arrowPadding;

        // arrowRect is moved in place by the draw methods, so it is reset to the leftmost slot
        // each frame and shrunk vertically by strokeWidth at top and bottom.
        arrowRect.set(0, 0, arrowWidth, getHeight());
        arrowRect.inset(0, strokeWidth);

        // When mirrored, right-colored arrows fill the first widthRight pixels from the left edge,
        // and left-colored arrows fill the last widthLeft pixels, which moves the progress part to
        // the right side.
        if (mirrored) {
            drawArrowsLeftToRight(canvas, rightPaint, widthRight, paddingLeft);
            drawArrowsRightToLeft(canvas, leftPaint, widthRight, widthLeft, paddingLeft);
        } else {
            drawArrowsLeftToRight(canvas, leftPaint, widthLeft, paddingLeft);
            drawArrowsRightToLeft(canvas, rightPaint, widthLeft, widthRight, paddingLeft);
        }

    }

    /**
     * The random-value animator is built once and reused until animateToProgress discards it. Its
     * ten keyframes play linearly over 4.5 s and repeat forever, and each value goes straight to
     * the base class.
     */
    private void startLoopAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (loopAnimator == null) {
            loopAnimator = ValueAnimator.ofInt(getRandomValues());
            loopAnimator.setDuration(loopAnimDuration);
            loopAnimator.setInterpolator(new LinearInterpolator());
            loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setCurrentProgress(value);
                }
            });
            loopAnimator.setRepeatMode(ValueAnimator.RESTART);
            loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        loopAnimator.start();
    }

    /**
     * Picks ten values in [0, getMax()) with no two neighbours equal, which requires a positive
     * max for Random.nextInt. It then copies the first value into the last slot so each restart
     * continues from where the loop ended.
     */
    private int[] getRandomValues() {
        int[] values = new int[10];
        Random r = new Random();
        int max = getMax();
        for (int i = 0; i < values.length; i++) {
            int value = r.nextInt(max);
            while (i > 0 && values[i - 1] == value) {
                value = r.nextInt(max);
            }
            values[i] = value;
        }
        values[values.length - 1] = values[0];
        return values;
    }

    @Override
    protected void onAttachedToWindow() {
        // Animators cancelled on detach start again here; loopAnimator is skipped once
        // animateToProgress has discarded it.
        super.onAttachedToWindow();
        if (durationAnimator != null && !durationAnimator.isStarted()) {
            durationAnimator.start();
        }
        if (loopAnimator != null && !loopAnimator.isStarted()) {
            loopAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps the progress to its target and runs onAnimationEnd, so the bar does not stop
        // at an in-between value.
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.end();
        }
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        if (durationAnimator != null) {
            durationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Changes only the slide period; the stored duration field stays as it is.
     */
    public void setDuration(long duration) {
        if (durationAnimator != null) {
            durationAnimator.setDuration(duration);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {

        // -1 selects the endless random loop; every other value animates to that progress.
        if (progress == -1) {
            startLoopAnimation();
        } else {
            animateToProgress(progress);
        }

    }

    /**
     * Bypasses the overridden setProgress so animator updates do not restart the animation they
     * come from.
     */
    private synchronized void setCurrentProgress(int progress) {
        super.setProgress(progress);
    }

    private void initView() {
        this.leftPaint = new Paint();
        this.leftPaint.setAntiAlias(true);
        this.leftPaint.setColor(leftColor);
        this.leftPaint.setStyle(Paint.Style.FILL);

        this.rightPaint = new Paint();
        this.rightPaint.setAntiAlias(true);
        this.rightPaint.setColor(rightColor);
        this.rightPaint.setStyle(Paint.Style.FILL);

        this.arrowRect = new RectF();
        this.clipRect = new RectF();
        // The slide runs from 0 to exactly one arrow pitch (arrowWidth + arrowPadding), so each
        // restart lines up with the next arrow and the motion looks continuous. It starts here,
        // before the view is attached.
        this.durationAnimator = ValueAnimator
                .ofFloat(0, (float) arrowWidth + arrowPadding)
                .setDuration(duration);
        this.durationAnimator.setInterpolator(new LinearInterpolator());
        this.durationAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.durationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.durationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DecorativeProgressBar.this.arrowOffset = (float) animation.getAnimatedValue();
                DecorativeProgressBar.this.postInvalidate();
            }
        });
        this.durationAnimator.start();
        // The layout direction is read once at construction; later changes are not picked up.
        this.mirrored = ActivityUtils.isRtlLayout();
    }

    /**
     * Dropping loopAnimator means the next -1 builds a fresh random sequence. A new 500 ms
     * animation starts from the current progress, even mid-animation; when the target equals the
     * current progress, only the slide period is reset.
     */
    private void animateToProgress(int progress) {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (getProgress() == progress) {
            setDuration(duration);
            return;
        }
        progressAnimator = ValueAnimator.ofInt(getProgress(), progress)
                .setDuration(500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setCurrentProgress(value);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDuration(duration);
            }
        });
        progressAnimator.start();
    }

    /**
     * Walks arrowRect rightward: the first arrow moves by padding plus arrowOffset, and each later
     * one by padding plus the arrow width. With width 20, padding 4 and offset 0, the left edges
     * fall at 4, 28, 52, giving a pitch of 24, the same as the slide range. At most widthLeft /
     * arrowWidth arrows are considered.
     */
    private void drawArrowsLeftToRight(Canvas canvas, Paint paint, int widthLeft, float paddingLeft) {
        if (arrowWidth <= 0 || widthLeft <= arrowWidth) {
            return;
        }
        int arrows = widthLeft / arrowWidth;
        for (int i = 0; i < arrows; i++) {
            float currentPadding = i == 0 ? paddingLeft : paddingLeft + arrowRect.width();
            if (i == 0) {
                currentPadding += arrowOffset;
            }
            arrowRect.left += currentPadding;
            arrowRect.right += currentPadding;
            // An arrow starting at or past the boundary belongs to the other train, so drawing
            // stops.
            if (arrowRect.left >= widthLeft) {
                return;
            }
            arrowPath.reset();

            // A right-pointing chevron: notch at one third of the width, tip at the right middle,
            // back corners at two thirds.
            arrowPath.moveTo(arrowRect.left, arrowRect.top);
            arrowPath.lineTo(arrowRect.left + arrowRect.width() * 1.0f / 3f, arrowRect.top + arrowRect.height() / 2f);
            arrowPath.lineTo(arrowRect.left, arrowRect.bottom);
            arrowPath.lineTo(arrowRect.left + arrowRect.width() * 2.0f / 3f, arrowRect.bottom);
            arrowPath.lineTo(arrowRect.right, arrowRect.top + arrowRect.height() / 2f);
            arrowPath.lineTo(arrowRect.left + arrowRect.width() * 2.0f / 3f, arrowRect.top);
            arrowPath.close();

            // An arrow that crosses the boundary is clipped in an offscreen layer. The rect covers
            // the overflow and CLEAR then erases it, keeping only the parts of the path outside it.
            if (arrowRect.right > widthLeft) {
                int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                clipRect.set(widthLeft, arrowRect.top, arrowRect.right, arrowRect.bottom);
                canvas.drawPath(arrowPath, paint);
                paint.setXfermode(clipXfermode);
                canvas.drawRect(clipRect, paint);
                // The shared paint must lose the CLEAR mode here, or every later arrow drawn with
                // it would erase pixels instead of filling them.
                paint.setXfermode(null);
                canvas.restoreToCount(sc);
            } else {
                canvas.drawPath(arrowPath, paint);
            }
        }
    }

    /**
     * Mirror of the left-to-right pass: the rect starts flush with the right edge and moves left,
     * and widthLeft is the boundary x it must not cross.
     */
    private void drawArrowsRightToLeft(Canvas canvas, Paint paint, int widthLeft, int widthRight, float paddingLeft) {
        if (arrowWidth <= 0 || widthRight <= arrowWidth) {
            return;
        }
        arrowRect.left = getWidth() - arrowRect.width();
        arrowRect.right = getWidth();
        int arrows = widthRight / arrowWidth;
        for (int i = 0; i < arrows; i++) {
            float currentPadding = i == 0 ? paddingLeft : paddingLeft + arrowRect.width();
            if (i == 0) {
                currentPadding += arrowOffset;
            }
            arrowRect.left -= currentPadding;
            arrowRect.right -= currentPadding;
            if (arrowRect.right <= widthLeft) {
                return;
            }
            arrowPath.reset();

            // A left-pointing chevron, so these arrows face the progress point from the right.
            arrowPath.moveTo(arrowRect.left + arrowRect.width() * 1.0f / 3f, arrowRect.top);
            arrowPath.lineTo(arrowRect.left, arrowRect.top + arrowRect.height() / 2f);
            arrowPath.lineTo(arrowRect.left + arrowRect.width() * 1.0f / 3f, arrowRect.bottom);
            arrowPath.lineTo(arrowRect.right, arrowRect.bottom);
            arrowPath.lineTo(arrowRect.left + arrowRect.width() * 2.0f / 3f, arrowRect.top + arrowRect.height() / 2f);
            arrowPath.lineTo(arrowRect.right, arrowRect.top);
            arrowPath.close();


            // An arrow whose left edge crosses the boundary has the part left of widthLeft erased
            // in a layer, as above.
            if (arrowRect.left < widthLeft) {
                int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                clipRect.set(arrowRect.left, arrowRect.top, widthLeft, arrowRect.bottom);
                canvas.drawPath(arrowPath, paint);
                paint.setXfermode(clipXfermode);
                canvas.drawRect(clipRect, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(sc);
            } else {
                canvas.drawPath(arrowPath, paint);
            }
        }
    }

    /**
     * Semi-transparent defaults used when the attributes are absent and by the single-argument
     * constructor.
     */
    private static final int DEFAULT_LEFT_COLOR = Color.parseColor("#80F63A47");
    private static final int DEFAULT_RIGHT_COLOR = Color.parseColor("#9AFCC544");

    /**
     * loopAnimator drives random progress, durationAnimator drives the arrow slide, and
     * progressAnimator drives the move to a target value.
     */
    private ValueAnimator loopAnimator;
    private ValueAnimator durationAnimator;
    private ValueAnimator progressAnimator;
    private int loopAnimDuration = 4500;

    private int leftColor = DEFAULT_LEFT_COLOR;
    private int rightColor = DEFAULT_RIGHT_COLOR;

    private int arrowWidth;
    private int arrowPadding;
    private int strokeWidth;

    private int duration = 300;

    private Paint leftPaint;
    private Paint rightPaint;

    /**
     * True in right-to-left layouts; it swaps which color fills from the left edge.
     */
    private boolean mirrored;

    /**
     * Reused for every arrow; reset before each shape is built.
     */
    private Path arrowPath = new Path();
    private RectF arrowRect;
    private RectF clipRect;

    /**
     * Current slide shift, from 0 up to one arrow pitch; it is added only to the first arrow of
     * each train.
     */
    private float arrowOffset;

    /**
     * Inside a saved layer, CLEAR turns the pixels it covers transparent.
     */
    private PorterDuffXfermode clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
}
