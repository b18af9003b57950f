/*
 * Ready-made view animations built from both the property animator API and the older view
 * Animation API. Some methods start their animation at once. pulseScale, fadeScaleIn and
 * rotateView instead return an unstarted ObjectAnimator that the caller must start and, for the
 * endless ones, cancel. playRewindTips looks up three image views inside the given parent and uses
 * the empty SimpleAnimatorListener adapter to show the avatar when its set begins.
 */
package com.cydelor.challenge.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.DisplayUtils;

public class ViewAnimations {

    /**
     * Expects exactly six views.
     */
    public static void playIntroAnimation(View... views) {
        // A wrong count is reported through AssertUtils and the method returns, so no view is
        // animated. Order matters: views[0] grows from nothing, views[1] slides in from half a
        // screen width to the left, views[2] from the right, views[3] fades in, and views[4] and
        // views[5] rise from 192 dp below.
        if (views == null || views.length != 6) {
            AssertUtils.assertTrue(false);
            return;
        }

        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(views[0], propertyValuesHolder, propertyValuesHolder1)
                .setDuration(300).start();

        PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat("translationX", -DisplayUtils.getScreenWidth(views[1].getContext()) / 2, 0);
        ObjectAnimator.ofPropertyValuesHolder(views[1], translationXHolder)
                .setDuration(300).start();

        // The screen width for both slides is read from views[1]'s context.
        PropertyValuesHolder translationXHolder1 = PropertyValuesHolder.ofFloat("translationX", DisplayUtils.getScreenWidth(views[1].getContext()) / 2, 0);
        ObjectAnimator.ofPropertyValuesHolder(views[2], translationXHolder1)
                .setDuration(300).start();

        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(views[3], propertyValuesHolder2)
                .setDuration(300).start();

        final float startYTransl = DisplayUtils.dpToPx(views[4].getContext(), 192f);
        PropertyValuesHolder yTransl = PropertyValuesHolder.ofFloat("translationY", startYTransl, 0);
        ObjectAnimator.ofPropertyValuesHolder(views[4], yTransl)
                .setDuration(300).start();
        // Reuses the holder of views[4], so both views travel the same 192 dp over 300 ms.
        ObjectAnimator.ofPropertyValuesHolder(views[5], yTransl)
                .setDuration(300).start();
    }

    public static void startRotation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f
                , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        // -1 repeats forever; with no interpolator set, the default accelerate-decelerate one
        // makes each turn speed up and slow down, unlike the linear startLoading.
        rotateAnimation.setRepeatCount(-1);
        view.startAnimation(rotateAnimation);
    }

    public static void playBounceIn(View view) {
        // Spins half a turn back to upright while growing from zero to full size over 600 ms.
        PropertyValuesHolder rotationHV = PropertyValuesHolder.ofFloat("rotation", -180, 0);
        PropertyValuesHolder scaleXHV = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleYHV = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(view, rotationHV, scaleXHV, scaleYHV)
                .setDuration(600).start();
    }

    public static ObjectAnimator pulseScale(View view, long duration) {
        // Five evenly spaced keyframes give two pulses per cycle: with a duration of 2000, the
        // view peaks at 1.05 at 500 ms and again at 1500 ms.
        PropertyValuesHolder scaleXHV = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f, 1f, 1.05f, 1f);
        PropertyValuesHolder scaleYHV = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f, 1f, 1.05f, 1f);
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHV, scaleYHV);
        result.setDuration(duration);
        result.setInterpolator(new LinearInterpolator());
        // Repeats without end and is not started here; the caller owns start and cancel.
        result.setRepeatCount(-1);
        return result;
    }

    public static void playPulse(View vOne, View vTwo) {
        // vOne grows from its centre while fading from opaque to clear on a 1.5 s cycle; vTwo gets
        // the same effect on a 1 s cycle.
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        scaleAnimation.setDuration(1500);
        alphaAnimation.setDuration(1500);
        scaleAnimation.setRepeatMode(AlphaAnimation.RESTART);
        scaleAnimation.setRepeatCount(-1);
        alphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
        alphaAnimation.setRepeatCount(-1);

        ScaleAnimation scaleAnimation1 =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
        scaleAnimation1.setDuration(1000);
        alphaAnimation1.setDuration(1000);
        scaleAnimation1.setStartTime(1000);
        alphaAnimation1.setStartTime(1000);
        scaleAnimation1.setRepeatMode(AlphaAnimation.RESTART);
        scaleAnimation1.setRepeatCount(-1);
        alphaAnimation1.setRepeatMode(AlphaAnimation.RESTART);
        alphaAnimation1.setRepeatCount(-1);

        // false lets each child keep its own interpolator, and the repeat settings live on the
        // children.
        AnimationSet setOne = new AnimationSet(false);
        setOne.addAnimation(scaleAnimation);
        setOne.addAnimation(alphaAnimation);
        AnimationSet setTwo = new AnimationSet(false);
        setTwo.addAnimation(scaleAnimation1);
        setTwo.addAnimation(alphaAnimation1);
        vOne.startAnimation(setOne);
        vTwo.startAnimation(setTwo);
    }

    public static ObjectAnimator fadeScaleIn(View view) {
        // Alpha runs from 1 to 0 while the view grows from half to full size, so each 1 s cycle
        // ends invisible and then restarts.
        PropertyValuesHolder opacity = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder scaleXHV = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder scaleYHV = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(view, opacity, scaleXHV, scaleYHV).setDuration(1000);
        result.setRepeatCount(-1);
        result.setRepeatMode(ObjectAnimator.RESTART);
        return result;
    }

    public static void playRewindTips(Context context, final View parent) {
        final ImageView avatarV = parent.findViewById(R.id.sc_iv_rewind_tips_avatar);
        ImageView rotateV = parent.findViewById(R.id.sc_iv_rewind_tips_icon);
        ImageView scaleV = parent.findViewById(R.id.sc_iv_rewind_tips_btn);

        // Four keyframes over the set's 2000 ms make three segments of about 667 ms: the avatar
        // fades to half opacity while moving from −20 dp to −10 dp, holds, then ends fully opaque
        // at its layout position.
        PropertyValuesHolder picAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 0.5f, 0.5f, 1f);
        PropertyValuesHolder picTranslaX = PropertyValuesHolder.ofFloat("translationX",
                -DisplayUtils.dpToPx(context, 20f), -DisplayUtils.dpToPx(context, 10f), -DisplayUtils.dpToPx(context, 10f), 0);
        ObjectAnimator picAnim = ObjectAnimator.ofPropertyValuesHolder(avatarV, picAlpha, picTranslaX)
                .setDuration(1800);
        picAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only at start, so the avatar can stay hidden in the layout until
                // the 200 ms delay has passed.
                super.onAnimationStart(animation);
                avatarV.setVisibility(View.VISIBLE);
            }
        });

        // One counterclockwise turn, a pause, then a second turn.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat("rotation", 0, -360, -360, -720);
        ObjectAnimator rotateAnim = ObjectAnimator.ofPropertyValuesHolder(rotateV, rotate)
                .setDuration(1800);

        // Seven keyframes give six segments of about 333 ms; the button dips to 0.95 in the first
        // and last thirds and rests at full size in between.
        PropertyValuesHolder scaleXH = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f, 1f,
                1f, 1f, 0.95f, 1f);
        PropertyValuesHolder scaleYH = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f, 1f,
                1f, 1f, 0.95f, 1f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(scaleV, scaleXH, scaleYH)
                .setDuration(1800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(picAnim, rotateAnim, scaleAnim);
        // AnimatorSet.setDuration overrides the 1800 ms given to each child, so all three run for
        // 2000 ms.
        animatorSet.setDuration(2000);
        animatorSet.setStartDelay(200);
        animatorSet.start();
    }

    /**
     * Empty callbacks so subclasses override only what they need, as playRewindTips does for
     * onAnimationStart.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * The same empty adapter for the older Animation API.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public static void startLoading(FrameLayout fl) {
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Linear, so the spinner turns at a steady speed throughout each second.
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        anim.setRepeatCount(-1);
        anim.setFillAfter(true);
        // setAnimation only attaches the animation; unlike startAnimation, it does not invalidate
        // the view.
        fl.setAnimation(anim);
    }

    public static ObjectAnimator rotateView(View targetView, long duration) {
        // A single turn over the given duration with the default interpolator, returned unstarted.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("rotation", 0, 360);
        return ObjectAnimator.ofPropertyValuesHolder(targetView, propertyValuesHolder).setDuration(duration);
    }

}
