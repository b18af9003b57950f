/*
 * Shows a pop-up over a coloured background. show fades and scales the container in; when that
 * ends, the medal image starts spinning endlessly and an automatic hide is scheduled for 1400 ms
 * later. hide, called by that timer or directly, fades and scales the container out, then sets the
 * view GONE and calls the dismiss listener. The attached flag, kept by the attach and detach
 * callbacks, gates every animator listener step and the timed hide, so a detached view does not
 * change visibility, start spinning or notify. The three animators are built once during inflation
 * and reused for every cycle.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;

/**
 * 自拍派对金币奖励弹出组件
 */
public class SelfiePartyAwardView extends FrameLayout {

    private View container;
    private ImageView medalView;
    private TextView tipsView;

    private ObjectAnimator enterAnimator;
    private ObjectAnimator exitAnimator;
    private ObjectAnimator rotateAnimator;
    private boolean showing;
    private DismissListener dismissListener;
    private DismissRunnable dismissRunnable;
    private boolean attached;

    public SelfiePartyAwardView(Context context) {
        this(context, null);
    }

    public SelfiePartyAwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfiePartyAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.sc_transparent75));
        LayoutInflater.from(context).inflate(R.layout.sc_layout_selfie_award, this, true);
        container = this.findViewById(R.id.fl_container);
        medalView = this.findViewById(R.id.iv_medal_bg);
        tipsView = this.findViewById(R.id.tv_award_tips);


        tipsView.setText(context.getString(R.string.snap_chat_charm_selfie_get_coins_win_gifts));
        initAnimators();
    }

    private void startEnterAnimation() {
        if (enterAnimator != null) {
            enterAnimator.start();
        }
    }

    private void startExitAnimation() {
        if (exitAnimator != null) {
            exitAnimator.start();
        }
    }

    private void startRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.start();
        }
    }

    private void cancelRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    // 开始显示出来和消失的动画
    private void initAnimators() {
        if (enterAnimator == null) {
            // The container goes from invisible at 20% size to opaque at full size over 500 ms.
            // Exit below runs the reverse.
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f);

            enterAnimator = ObjectAnimator.ofPropertyValuesHolder(container, alphaHolder, scaleXHolder, scaleYHolder);
            enterAnimator.setDuration(500);
            enterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // The auto-hide is scheduled from the end of the entrance, so it fires about
                    // 1900 ms after show was called.
                    if (attached) {
                        startRotateAnimation();
                        postDismiss();
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    if (attached) {
                        // Cancelling and zeroing the rotation makes a repeated show restart the
                        // spin from upright. VISIBLE undoes the GONE left by a previous exit.
                        cancelRotateAnimation();
                        medalView.setRotation(0);
                        setVisibility(VISIBLE);
                    }
                }
            });
        }

        if (exitAnimator == null) {
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.2f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.2f);

            exitAnimator = ObjectAnimator.ofPropertyValuesHolder(container, alphaHolder, scaleXHolder, scaleYHolder);
            exitAnimator.setDuration(500);
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (attached) {
                        setVisibility(GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                        // The pending hide is cleared after the listener runs, so a timer still
                        // queued when a manual hide finishes cannot start a second exit.
                        removeDismissCallback();
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    if (attached) {
                        // The spin stops as soon as the exit begins, not when it ends.
                        cancelRotateAnimation();
                        setVisibility(VISIBLE);
                    }
                }
            });
        }

        if (rotateAnimator == null) {
            // One full turn every 3200 ms with a linear interpolator gives a constant speed, so
            // the INFINITE repeat loops without a visible jump.
            rotateAnimator = ObjectAnimator.ofFloat(medalView, "rotation", 0, 360);
            rotateAnimator.setDuration(3200);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

    }

    private void removeDismissCallback() {
        if (dismissRunnable != null) {
            removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    // 自动消失，弹出来 1.4 S 之后自动消失
    private void postDismiss() {
        // The runnable is created lazily and reused; removeDismissCallback sets it back to null
        // after removing it from the queue.
        if (dismissRunnable == null) {
            dismissRunnable = new DismissRunnable();
        }
        postDelayed(dismissRunnable, 1400);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        startEnterAnimation();
        // The flag changes when the animation starts, not when it finishes. hide clears it the
        // same way.
        showing = true;
    }

    public void hide() {
        startExitAnimation();
        showing = false;
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    class DismissRunnable implements Runnable {
        @Override
        public void run() {
            // The timer can fire after the view has left the window, in which case the hide is
            // skipped.
            if (attached) {
                hide();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only this flag lets the animator listeners and the timed hide act.
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Detaching cancels the pending auto-dismiss and the medal spin. onDismiss is not called in
        // that case.
        removeDismissCallback();
        cancelRotateAnimation();
    }
}
