/*
 * Gives views press feedback through a touch listener that sets alpha and scale directly, without
 * animating, on down and puts both back to 1 on up or cancel. The three-argument applyPressEffect
 * does this work, and every other press-effect method calls it, the one-argument form with the
 * defaults. A separate helper starts an endless pulse animator and returns it, so the caller can
 * stop it.
 */
package com.cydelor.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback: while pressed a view fades to pressedAlpha and shrinks to pressedScale, and it
 * comes back on release. The press listener returns false, so clicks still reach the view.
 */
public class ViewAnimUtils {

    private static final float DEFAULT_ALPHA = 0.5f;
    private static final float DEFAULT_SCALE = 0.9f;

    @SuppressLint("ClickableViewAccessibility")
    public static void applyPressEffect(View view, float pressedAlpha, float pressedScale) {
        if (view == null) {
            return;
        }
        // Setting this listener replaces any touch listener already on the view, such as a
        // ScaledTouchHandler's, which then receives no events.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(v, pressedAlpha, pressedScale);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(v, 1f, 1f);
                    break;
                // Moves are ignored, so sliding off the view keeps the pressed look until up or
                // cancel.
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Both axes scale about the view's pivot, which is its centre unless a pivot was set, so the
     * view shrinks in place.
     */
    private static void setPressed(View v, float alpha, float scale) {
        v.setAlpha(alpha);
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * The defaults give half opacity and 90 percent size while pressed.
     */
    public static void applyPressEffect(View view) {
        applyPressEffect(view, DEFAULT_ALPHA, DEFAULT_SCALE);
    }

    public static void applyPressAnimation(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    public static void startScaleAnimation(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    public static void applyPressScale(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    public static void addPressEffect(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    public static void setPressEffect(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    public static void applyTouchEffect(View view, float pressedAlpha, float pressedScale) {
        applyPressEffect(view, pressedAlpha, pressedScale);
    }

    /** A gentle endless pulse (scale 1 to 1.08 and back) that draws the eye to the view. */
    public static ObjectAnimator startAnimation(View view) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f));
        // One cycle of growing and shrinking takes 1000 ms and repeats until the returned animator
        // is cancelled.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }
}
