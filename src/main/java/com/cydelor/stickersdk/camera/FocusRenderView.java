/*
 * Draws a white circle outline, 1.5 dp wide, that marks a focus touch. Its radius animates from
 * 1.5 to 0.8 times half the width of the given rect over 700 ms with an overshoot. The circle is
 * hidden 500 ms after the animation ends. Each showFocus first removes any pending hide and
 * cancels the running animation, so only the latest touch animates. onDraw always draws the
 * current focusRect, so an empty rect draws a circle of radius 0.
 */
package com.cydelor.stickersdk.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.cydelor.common.utils.DensityUtil;

public class FocusRenderView extends View {

    private RectF focusRect = null;
    private Paint paint = null;
    private PointF focusCenter = null;
    private ValueAnimator focusAnimator = null;

    /**
     * Emptying the rect makes onDraw draw a circle of radius 0, which hides the ring without extra
     * state.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            focusRect.setEmpty();
            postInvalidate();
        }
    };

    public FocusRenderView(Context context) {
        super(context);
        initPaint();
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * A pending hide is removed first, so it cannot clear the ring of a new touch.
     */
    private void cancelPendingHide() {

        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }

        if (focusAnimator != null) {
            focusAnimator.cancel();
            focusAnimator = null;
        }
    }

    private void initPaint() {
        focusRect = new RectF();
        focusCenter = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1.5f));
    }

    public void showFocus(RectF rect) {
        cancelPendingHide();

        if (rect != null) {
            focusCenter.set(rect.centerX(), rect.centerY());

            // A 110-pixel-wide rect gives a half width of 55, so the radius runs from 82.5 down to
            // 44.
            float defaultRadius = rect.width() / 2;
            float bigRadius = defaultRadius * 1.5f;
            float smallRadius = defaultRadius * 0.8f;

            focusAnimator = ObjectAnimator.ofFloat(bigRadius, smallRadius);
            focusAnimator.setDuration(700);
            focusAnimator.setInterpolator(new OvershootInterpolator());
            focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    focusRect.set(focusCenter.x - value, focusCenter.y - value, focusCenter.x + value, focusCenter.y + value);
                    postInvalidate();
                }
            });
            focusAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getHandler() != null) {
                        // The ring stays visible for 500 ms after the animation before
                        // hideRunnable clears it. Nothing is scheduled while the view has no
                        // handler.
                        getHandler().postDelayed(hideRunnable, 500);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            focusAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the rect's width, so the circle follows the animated square kept in
        // focusRect.
        canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2, paint);
    }
}
