/*
 * Shows three small white dots in a row that fade in one after another, left to right and then
 * right to left, repeating until the view is detached. Two sequential AnimatorSets hand off to
 * each other through end listeners, and each listener resets all dots to transparent before
 * starting the other set. The stopped flag breaks that loop. Detaching records whether the loop
 * was running, so attaching again restarts it.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Waiting view with some dots animation.
 */
public class WinkWaitingAnimView extends LinearLayout {

    List<Animator> forwardAnimators = new ArrayList<>();
    List<Animator> reverseAnimators = new ArrayList<>();
    /**
     * Set on detach before cancelling, because cancel also fires the end listeners, which would
     * otherwise start the other set.
     */
    private boolean stopped;
    private AnimatorSet forwardSet;
    private AnimatorSet reverseSet;
    /**
     * True when the view was detached mid-animation; the next attach consumes it.
     */
    private boolean resumeOnAttach;

    public WinkWaitingAnimView(Context context) {
        super(context);
        init(context);
    }

    public WinkWaitingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WinkWaitingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        buildDots(context);
        addAnimationListeners();
    }

    private void buildDots(Context context) {
        // layout children
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        for (int i = 0; i < 3; i++) {
            View ball = new View(context);
            ball.setBackgroundDrawable(
                    ActivityUtils.createStrokedDrawable(ContextCompat.getColor(context, R.color.background_white), 0, -1,
                            DisplayUtils.dpToPx(context, 6.0f), true));
            addView(ball);
            // addView gave the ball LinearLayout.LayoutParams, so this cast holds; sizes and
            // margins are dp converted to px.
            LayoutParams lp = (LayoutParams) ball.getLayoutParams();
            lp.width = DisplayUtils.dpToPx(context, 6.0f);
            lp.height = DisplayUtils.dpToPx(context, 6.0f);
            lp.leftMargin = lp.rightMargin = DisplayUtils.dpToPx(context, 3.0f);
            ball.setLayoutParams(lp);
        }

        forwardSet = new AnimatorSet();
        reverseSet = new AnimatorSet();

        //animators
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each dot gets a separate animator for each set, and reversing the second list makes
            // reverseSet fade from the last dot to the first.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f)
                                                     .setDuration(200);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f)
                                                     .setDuration(200);

            forwardAnimators.add(animator1);
            reverseAnimators.add(animator2);
        }
        Collections.reverse(reverseAnimators);

        forwardSet.playSequentially(forwardAnimators);
        reverseSet.playSequentially(reverseAnimators);
    }

    private void setChildAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setAlpha(alpha);
        }
    }

    public void start() {
        // Checks both sets, since halfway through a cycle the loop is running in reverseSet.
        if (forwardSet.isStarted() || forwardSet.isRunning() || reverseSet.isStarted() ||
                reverseSet.isRunning()) {
            return; //already started.
        }
        // Dots start transparent, matching the state the end listeners reset to before each pass.
        setChildAlpha(0f);
        stopped = false;
        forwardSet.start();
    }

    private void addAnimationListeners() {
        forwardSet.addListener(new ViewAnimations.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null == reverseSet) {
                    return;
                }

                // A pass ends with every dot opaque, so alpha is cleared before the other set
                // fades them in again.
                if (!stopped) {
                    setChildAlpha(0f);
                    reverseSet.start();
                }
            }
        });

        reverseSet.addListener(new ViewAnimations.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null == forwardSet) {
                    return;
                }

                if (!stopped) {
                    setChildAlpha(0f);
                    forwardSet.start();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Computed before stopped is set to true, so only a loop running at detach is restarted by
        // onAttachedToWindow.
        resumeOnAttach = !stopped && (forwardSet.isStarted() || reverseSet.isStarted());
        stopped = true;
        forwardSet.cancel();
        reverseSet.cancel();
        super.onDetachedFromWindow();
    }

}
