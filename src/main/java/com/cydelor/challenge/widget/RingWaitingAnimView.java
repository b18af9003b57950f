/*
 * Inflates a layout holding two background images and pulses each one as a ring that grows from
 * its centre while fading out. Every constructor inflates the layout first, then initAnimations
 * looks up both images and builds four repeating animations that are kept in fields.
 * startAnimations pairs a scale and a fade for each image and starts both pairs, so it needs the
 * constructor to have run. The larger image repeats every 1500 ms and the smaller every 1000 ms,
 * so the two rings drift out of step.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.challenge.R;

public class RingWaitingAnimView extends FrameLayout {

    private ImageView bigBackgroundView;
    private ImageView smallBackgroundView;
    private ScaleAnimation bigScaleAnimation;
    private AlphaAnimation bigAlphaAnimation;
    private ScaleAnimation smallScaleAnimation;
    private AlphaAnimation smallAlphaAnimation;

    public RingWaitingAnimView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sc_layout_ring_waiting, this);

        initAnimations();
    }

    private void initAnimations() {
        bigBackgroundView = findViewById(R.id.iv_background_big);
        smallBackgroundView = findViewById(R.id.iv_background_small);

        // A pivot of 0.5 relative to self scales from the image's centre, from nothing to full
        // size. Paired with alpha going from 1 to 0, the ring is most opaque while small and fully
        // transparent at full size. The small ring below is built the same way.
        bigScaleAnimation =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bigAlphaAnimation = new AlphaAnimation(1f, 0);
        bigScaleAnimation.setDuration(1500);
        bigAlphaAnimation.setDuration(1500);
        bigScaleAnimation.setRepeatMode(Animation.RESTART);
        bigScaleAnimation.setRepeatCount(Animation.INFINITE);
        bigAlphaAnimation.setRepeatMode(Animation.RESTART);
        bigAlphaAnimation.setRepeatCount(Animation.INFINITE);

        smallScaleAnimation =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        smallAlphaAnimation = new AlphaAnimation(1f, 0);
        smallScaleAnimation.setDuration(1000);
        smallAlphaAnimation.setDuration(1000);
        smallScaleAnimation.setStartTime(1000);
        smallAlphaAnimation.setStartTime(1000);
        smallScaleAnimation.setRepeatMode(Animation.RESTART);
        smallScaleAnimation.setRepeatCount(Animation.INFINITE);
        smallAlphaAnimation.setRepeatMode(Animation.RESTART);
        smallAlphaAnimation.setRepeatCount(Animation.INFINITE);
    }

    public RingWaitingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingWaitingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public void startAnimations() {
        // AnimationSet(false) lets each child keep its own interpolator. A new set is built on
        // every call, and starting it on the image replaces whatever set that image was running.
        AnimationSet bigAnimationSet = new AnimationSet(false);
        bigAnimationSet.addAnimation(bigScaleAnimation);
        bigAnimationSet.addAnimation(bigAlphaAnimation);
        bigBackgroundView.startAnimation(bigAnimationSet);

        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(smallScaleAnimation);
        smallAnimationSet.addAnimation(smallAlphaAnimation);
        smallBackgroundView.startAnimation(smallAnimationSet);
    }
}
