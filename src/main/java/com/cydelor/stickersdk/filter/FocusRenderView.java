/*
 * Draws the focus ring as a white, 1.5 dp stroked circle inscribed in focusRect.
 * startFocusAnimation first cancels a running animation and any pending hide. It then animates the
 * radius from 1.5 to 0.8 times the given rectangle's half width over 700 ms, rewriting focusRect
 * and redrawing on each frame. 500 ms after the animation ends, hideRunnable empties focusRect.
 * FocusPointController calls startFocusAnimation with the square around each tap.
 */
package com.cydelor.stickersdk.filter;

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

import com.cydelor.common.utils.DisplayUtils;

/**
 * 这边是负责绘制聚焦框的 View，跟 FocusPointController 的接口对接，该控制器负责坐标系的切换和对焦逻辑
 * 如果需要接入自己的 UI 界面，则要做的是：FocusPointController 跟自己实现的 View 的对接
 *
 * @see FocusPointController
 */
public class FocusRenderView extends View {

    //聚焦矩形
    private RectF focusRect = null;
    //画笔
    private Paint paint = null;
    //聚焦中心点
    private PointF focusCenter = null;

    private ValueAnimator focusAnimator = null;

    public FocusRenderView(Context context) {
        super(context);
        // This constructor does not chain to the others, so it calls initPaint itself, as the
        // three-argument one does.
        initPaint();
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画聚焦框
        canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2f, paint);
    }

    private void initPaint() {
        focusRect = new RectF();
        focusCenter = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.5f));
        
    }
    
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // setEmpty zeroes all four edges, so the next draw uses radius 0.
            focusRect.setEmpty();
            postInvalidate();
        }
    };

    /**
     * 开始聚焦动画
     * 先画一个比目标框大50%的框，再补间到目标框的 0.8 倍
     *
     * @param rect 聚焦框
     */
    public void startFocusAnimation(RectF rect) {
        cancelFocusAnimation();
        if (rect == null) return;
        //对焦中心点
        focusCenter.set(rect.centerX(), rect.centerY());
        // Example: a 330 px square gives half width 165, so the ring starts at radius 247.5 and
        // moves toward 132.
        float initialRadius = rect.width() / 2;
        float floatHaloRadius = initialRadius * 1.5f;
        float targetRadius = initialRadius * 0.8f;
        // This is the static ofFloat taking only float values, with no target object, so the
        // radius reaches focusRect only through the update listener below.
        focusAnimator = ObjectAnimator.ofFloat(floatHaloRadius, targetRadius);
        focusAnimator.setDuration(700);
        // OvershootInterpolator runs past the end value before settling, so the radius briefly
        // goes below 0.8 times the half width.
        focusAnimator.setInterpolator(new OvershootInterpolator());
        focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentRadius = (float) animation.getAnimatedValue();
                focusRect.set(focusCenter.x - currentRadius,
                        focusCenter.y - currentRadius,
                        focusCenter.x + currentRadius,
                        focusCenter.y + currentRadius);
                // postInvalidate can be called from any thread, unlike invalidate.
                postInvalidate();
            }
        });
        focusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // getHandler is null while the view is detached; then no hide is scheduled and the
                // last ring stays in focusRect.
                if (null != getHandler()) {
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

    private void cancelFocusAnimation() {
        //清除隐藏聚焦框的消息
        if (null != getHandler()) {
            // Removes a hide still pending from an earlier ring, so it does not fire while the new
            // ring is animating.
            getHandler().removeCallbacks(hideRunnable);
        }
        if (null != focusAnimator) {
            focusAnimator.cancel();
            focusAnimator = null;
        }
    }

}
