/*
 * Draws a circular countdown: a full ring in the inside color, an arc in the outside color whose
 * sweep is progress over maxProgress, and the remaining amount (maxProgress minus progress,
 * truncated to an int) as bold text centered in the view. Colors, sizes, starting progress and
 * direction come from XML attributes in the constructor. setProgress does not jump to a value; it
 * starts a linear ValueAnimator that moves progress from that value up to maxProgress at one unit
 * per second, and each update calls postInvalidate so onDraw repaints. A listener passed to
 * setListener before setProgress is attached to that animator, and cancelAnimation stops the run
 * without notifying it.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DisplayUtils;

public class CircleProgressBarView extends View {

    /**
     * 进度个数
     */
    private float progress;
    /**
     * 进度最大值
     */
    private int maxProgress;

    /**
     * 绘图画笔
     */
    private Paint paint;

    /**
     * 外环半径
     */
    private float outsideRadius;
    /**
     * 外环颜色
     */
    private int outsideColor;

    /**
     * 内环颜色
     */
    private int insideColor;
    /**
     * 进度圈宽度
     */
    private float progressWidth;
    /**
     * 进度条进度字体大小
     */
    private float progressTextSize;
    /**
     * 进度条进度字体颜色
     */
    private int progressTextColor;
    /**
     * 进度文本
     */
    private String progressText;

    private Rect textBounds;
    /**
     * Attached to each animator built by animateProgress, so it must be set before setProgress to
     * receive that run's events.
     */
    public Animator.AnimatorListener listener;
    /**
     * The current run; each setProgress replaces it after cancelling the previous one.
     */
    public ValueAnimator animator;

    /**带方向的圆圈*/
    private int direction;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Absent attributes fall back to a 60dp radius, an 8dp ring, 24dp text, progress 50 of 100
        // and direction 1, which DirectionEnum maps to TOP.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBarView, defStyleAttr, 0);
        outsideColor = attributes.getColor(R.styleable.CircleProgressBarView_outside_color,
                ContextCompat.getColor(getContext(), R.color.text_color_black));
        outsideRadius = attributes.getDimension(R.styleable.CircleProgressBarView_outside_radius,
                DisplayUtils.dpToPx(getContext(), 60.0F));
        insideColor = attributes.getColor(R.styleable.CircleProgressBarView_inside_color,
                ContextCompat.getColor(getContext(), R.color.background_white));
        progressTextColor = attributes.getColor(R.styleable.CircleProgressBarView_progress_text_color,
                ContextCompat.getColor(getContext(), R.color.background_white));
        progressTextSize = attributes.getDimension(R.styleable.CircleProgressBarView_progress_text_size,
                DisplayUtils.dpToPx(getContext(), 24.0F));
        progressWidth = attributes.getDimension(R.styleable.CircleProgressBarView_progress_width,
                DisplayUtils.dpToPx(getContext(), 8.0F));
        progress = attributes.getFloat(R.styleable.CircleProgressBarView_my_progress, 50);
        maxProgress = attributes.getInt(R.styleable.CircleProgressBarView_max_progress, 100);
        direction = attributes.getInt(R.styleable.CircleProgressBarView_my_direction, 1);
        attributes.recycle();
        paint = new Paint();
    }

    /**
     * 剩余进度（最大值减当前进度）
     */
    private String getProgressText() {
        // The cast truncates, so with maxProgress 100 and progress 40.7 the text shows 59.
        return "" + (int) (maxProgress - progress);
    }

    public synchronized float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width is used for x and half the height for y, so the ring stays centred in
        // the view whatever its shape.
        int center = getWidth() / 2;
        int centerY = getHeight() / 2;
        // One paint serves all three steps, so style and stroke width are reset here each frame
        // after the text step left it in FILL with width 0.
        paint.setColor(insideColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        // The stroke straddles the radius, so the ring reaches outsideRadius plus half of
        // progressWidth from the center.
        canvas.drawCircle(center, centerY, outsideRadius, paint);

        paint.setColor(outsideColor);
        RectF mOval = new RectF(center - outsideRadius, centerY - outsideRadius, center + outsideRadius, centerY + outsideRadius);
        // Canvas angles run clockwise from 3 o'clock, so TOP's 270 starts at 12 o'clock; progress
        // 25 of 100 sweeps 90 degrees.
        canvas.drawArc(mOval, DirectionEnum.getDegree(direction), (progress / maxProgress) * 360, false, paint);

        textBounds = new Rect();
        paint.setColor(progressTextColor);
        paint.setTextSize(progressTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        progressText = getProgressText();
        paint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the font box vertically; top is negative, so height 200, top -30 and bottom 8
        // give (200 - 8 - 30) / 2 + 30 = 111, placing the box from 81 to 119 around the middle at
        // 100.
        int baseLine = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Horizontal centering uses the measured text bounds, since the paint keeps its default
        // left alignment.
        canvas.drawText(progressText, getMeasuredWidth() / 2 - textBounds.width() / 2, baseLine, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = widthSize;
        // In AT_MOST and UNSPECIFIED modes the view takes the ring's own size, diameter plus one
        // stroke width so half a stroke fits on each side; the defaults give 120dp + 8dp = 128dp.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = (int) ((outsideRadius * 2) + progressWidth);
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            height = (int) ((outsideRadius * 2) + progressWidth);
        }
        setMeasuredDimension(width, height);
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    public synchronized void setMaxProgress(int maxProgress) {
        // Only negatives are rejected; a new maximum does not restart or redraw a running
        // animation.
        if (maxProgress < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress;
    }

    public synchronized void setProgress(int progress) {
        // Negative values are dropped silently; larger ones are clamped, so setProgress(150) with
        // max 100 starts a zero-length run at 100.
        if (progress < 0) {
            return;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        animateProgress(progress);
    }

    /**
     * Animates an offset added to startProgress: max 100 and start 40 animate 0 to 60 over 60000
     * ms, so progress climbs from 40 to 100 and the text counts down from 60 to 0.
     */
    private void animateProgress(final float startProgress) {
        // Listeners come off before cancel so the replaced run's listener gets no cancel or end
        // callback.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // 每秒前进 1 个进度，直到最大值
        animator = ObjectAnimator.ofFloat(0, maxProgress - startProgress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue() + startProgress;
                postInvalidate();
            }
        });
        // The long casts keep the millisecond product out of int overflow for large maxima.
        animator.setDuration(((long) maxProgress - (long) startProgress) * 1000);
        animator.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            // Clears earlier AnimatorListeners so only the given one is attached; the update
            // listener above is kept.
            animator.removeAllListeners();
            animator.addListener(listener);
        }
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            // Detaching before cancel keeps onAnimationCancel and onAnimationEnd from reaching the
            // listener.
            animator.removeListener(listener);
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * 圆圈方向枚举类
     */
    enum DirectionEnum {
        /**
         * Each constant pairs a direction attribute code with the arc's start angle in canvas
         * degrees.
         */
        LEFT(0, 180),
        TOP(1, 270),
        RIGHT(2, 0),
        BOTTOM(3, 90);

        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        private final int direction;
        private final float degree;

        /**
         * 是否匹配描述
         */
        public boolean equalsDescription(int direction) {
            return (direction == this.direction);
        }

        public float getDegree() {
            return degree;
        }

        public int getDirection() {
            return direction;
        }

        public static float getDegree(int direction) {
            DirectionEnum directionEnum = getDirection(direction);
            return directionEnum == null ? 0 : directionEnum.getDegree();
        }

        /**
         * Linear scan over the four constants; an unknown code falls back to RIGHT, so the arc
         * starts at 3 o'clock.
         */
        public static DirectionEnum getDirection(int direction) {
            for (DirectionEnum de : values()) {
                if (de.equalsDescription(direction)) {
                    return de;
                }
            }
            return RIGHT;
        }
    }
}
