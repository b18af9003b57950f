/*
 * Static helpers that start preset Android animations on views the caller passes in. The
 * transition methods take views in a fixed order and a fixed count, and they assert and do nothing
 * when the count differs. Most methods build property ObjectAnimators from PropertyValuesHolders
 * and start them at once. playRippleAnimation and rotateForever use looping view Animations
 * instead, and createPulseAnimator returns its looping animator unstarted. Two no-op listener
 * adapters let callers override only the callbacks they need.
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
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.ResourceUtils;

public class AnimationUtils2 {

    /**
     * Shared base time in ms for the enter and exit transitions; duration/2 is 200 and duration/3
     * is 133 by integer division.
     */
    private static int duration = 400;

    /**
     * views must be exactly four, in role order: views[0] grows into place, views[1] fades in
     * after it, views[2] slides up after it, and views[3] is shown at once.
     */
    public static void playEnterAnimation(final Context context, Animator.AnimatorListener listener, View... views)
    {
        if(views == null || views.length != 4)
        {
            DebugUtils.assertTrue(false);
            return;
        }

        // Example: screen width 1080 px at density 3 makes 16dp 48 px, so photoHeight = 1080 - 96
        // = 984.
        int photoHeight = ResourceUtils.getScreenWidth(context) - ResourceUtils.dp2px(context, 16) * 2;
        // Continuing the example with screen height 1920, 233dp = 699 and a 72 px status bar:
        // (1920 - 699 - 72 - 984) / 2 = 82 px of vertical offset.
        int y1 = (ResourceUtils.getScreenHeight(context) - ResourceUtils.dp2px(context, 233) - ActivityUtils.getStatusBarHeight(context) - photoHeight)/2;

        // 图片展开动画
        float scale = (float)photoHeight/ResourceUtils.getScreenWidth(context);
        // views[0] starts 82 px lower and scaled to 984/1080 ≈ 0.911, then returns to its laid-out
        // position and full size.
        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", y1, 0);
        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", scale, 1);
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", scale, 1);
        ObjectAnimator objAnim1 = ObjectAnimator.ofPropertyValuesHolder(views[0], pvhY1, pvhX1, pvhY2).setDuration(duration);
        // The caller's listener sits only on this animator, so its end callback follows views[0]'s
        // 400 ms run.
        objAnim1.addListener(listener);
        objAnim1.start();

        // An animator's start value is only applied once it begins, so without this the view would
        // show at its old alpha during the 400 ms delay.
        views[1].setAlpha(0);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator objAnim2 = ObjectAnimator.ofPropertyValuesHolder(views[1], pvhA).setDuration(duration);
        objAnim2.setStartDelay(duration);
        objAnim2.start();

        // Same reason as the alpha above: views[2] is moved 122dp down before the delay, then
        // rises over 200 ms and finishes at 600 ms.
        views[2].setTranslationY(ResourceUtils.dp2px(context,122));
        PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("translationY", ResourceUtils.dp2px(context,122), 0);
        ObjectAnimator objAnim3 = ObjectAnimator.ofPropertyValuesHolder(views[2], pvhY3).setDuration(duration/2);
        objAnim3.setStartDelay(duration);
        objAnim3.start();

        views[3].setAlpha(0);
        // Both values are 1, so the first frame overrides the alpha of 0 set above and views[3]
        // stays opaque for the 400 ms.
        PropertyValuesHolder pvhA1 = PropertyValuesHolder.ofFloat("alpha", 1, 1);
        ObjectAnimator objAnim4 = ObjectAnimator.ofPropertyValuesHolder(views[3], pvhA1).setDuration(duration);
        objAnim4.start();
    }

    /**
     * Mirrors playEnterAnimation with five views: views[0] shrinks back to the offset slot,
     * views[1] fades out, views[2] fades in, views[3] drops and views[4] is held opaque.
     */
    public static void playExitAnimation(final Context context, Animator.AnimatorListener listener, View... views)
    {
        if(views == null || views.length != 5)
        {
            DebugUtils.assertTrue(false);
            return;
        }

        // Same geometry as the enter animation, so views[0] ends at exactly the offset and scale
        // the enter animation starts from.
        int picHeight = ResourceUtils.getScreenWidth(context) - ResourceUtils.dp2px(context, 16) * 2;
        int avatarY = (ResourceUtils.getScreenHeight(context) - ResourceUtils.dp2px(context, 233) - ActivityUtils.getStatusBarHeight(context) - picHeight)/2;

        float scale = (float)picHeight/ResourceUtils.getScreenWidth(context);
        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", 0, avatarY);
        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", 1, scale);
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 1, scale);
        ObjectAnimator objAnim1 = ObjectAnimator.ofPropertyValuesHolder(views[0], pvhY1, pvhX1, pvhY2).setDuration(duration);
        objAnim1.addListener(listener);
        objAnim1.start();

        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator objAnim2 = ObjectAnimator.ofPropertyValuesHolder(views[1], pvhA).setDuration(duration);
        objAnim2.start();

        PropertyValuesHolder pvhA1 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        // 400/3 gives 133 ms, so views[2] is fully shown well before the rest finish.
        ObjectAnimator objAnim3 = ObjectAnimator.ofPropertyValuesHolder(views[2], pvhA1).setDuration(duration/3);
        objAnim3.start();

        // views[3] keeps its 122dp translation after ending, the reverse of the enter slide.
        PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("translationY", 0, ResourceUtils.dp2px(context,122));
        ObjectAnimator objAnim4 = ObjectAnimator.ofPropertyValuesHolder(views[3], pvhY3).setDuration(duration);
        objAnim4.start();

        PropertyValuesHolder pvhA2 = PropertyValuesHolder.ofFloat("alpha", 1, 1);
        ObjectAnimator objAnim5 = ObjectAnimator.ofPropertyValuesHolder(views[4], pvhA2).setDuration(duration/2);
        objAnim5.start();
    }

    /**
     * 200 ms fade to transparent while shrinking to half size; the view keeps those end values,
     * and fadeInScale is its exact reverse. A null listener is allowed.
     */
    public static void fadeOutScale(View icon, Animator.AnimatorListener listener)
    {
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.5f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.5f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(icon, pvhA, pvhX, pvhY).setDuration(200);
        if(listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void fadeInScale(View icon, Animator.AnimatorListener listener)
    {
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(icon, pvhA, pvhX, pvhY).setDuration(200);
        if(listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Needs exactly six views; all parts start together and run 300 ms. Example: on a 1080 px wide
     * screen, views[1] comes in from -540 px and views[2] from +540 px.
     */
    public static void playEntranceAnimation(View... views) {
        if (views == null || views.length != 6) {
            DebugUtils.assertTrue(false);
            return;
        }

        {
            // views[0] grows from nothing to full size.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(views[0], pvhX, pvhY).setDuration(300);
            animator.start();
        }

        {
            PropertyValuesHolder pvhMove = PropertyValuesHolder.ofFloat("translationX", -ResourceUtils.getScreenWidth(views[1].getContext()) / 2, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(views[1], pvhMove).setDuration(300);
            animator.start();
        }

        {
            PropertyValuesHolder pvhMove = PropertyValuesHolder.ofFloat("translationX", ResourceUtils.getScreenWidth(views[1].getContext()) / 2, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(views[2], pvhMove).setDuration(300);
            animator.start();
        }

        {
            // views[3] fades in from transparent.
            PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(views[3], pvhA).setDuration(300);
            animator.start();
        }

        // views[4] and views[5] share the same slide-up holder
        {
            PropertyValuesHolder pvhMove = PropertyValuesHolder.ofFloat("translationY", ResourceUtils.dp2px(views[4].getContext(), 192), 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(views[4], pvhMove).setDuration(300);
            animator.start();
            animator = ObjectAnimator.ofPropertyValuesHolder(views[5], pvhMove).setDuration(300);
            animator.start();
        }
    }


    /**
     * Starts two endless ripple loops, each growing from the view's centre while fading from
     * opaque to clear: ripple1 cycles every 1500 ms and ripple2 every 1000 ms. AnimationSet(false)
     * lets each child keep its own interpolator rather than sharing the set's.
     */
    public static void playRippleAnimation(View ripple1, View ripple2)
    {
        ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        sa.setDuration(1500);
        aa.setDuration(1500);
        sa.setRepeatMode(Animation.RESTART);
        sa.setRepeatCount(Animation.INFINITE);
        aa.setRepeatMode(Animation.RESTART);
        aa.setRepeatCount(Animation.INFINITE);

        ScaleAnimation sa1 = new ScaleAnimation(0, 1,0, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa1 = new AlphaAnimation(1f, 0f);
        sa1.setDuration(1000);
        aa1.setDuration(1000);
        sa1.setStartTime(1000);
        aa1.setStartTime(1000);
        sa1.setRepeatMode(Animation.RESTART);
        sa1.setRepeatCount(Animation.INFINITE);
        aa1.setRepeatMode(Animation.RESTART);
        aa1.setRepeatCount(Animation.INFINITE);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(sa);
        set.addAnimation(aa);
        AnimationSet set1 = new AnimationSet(false);
        set1.addAnimation(sa1);
        set1.addAnimation(aa1);
        ripple1.startAnimation(set);
        ripple2.startAnimation(set1);
    }

    /**
     * One full clockwise turn per second about the view's centre, repeating until the view's
     * animation is cleared.
     */
    public static void rotateForever(View rotate)
    {
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        rotate.startAnimation(ra);
    }

    /**
     * Returned unstarted, so the caller must start it and later cancel it, since it repeats
     * forever. Animation.INFINITE and Animation.RESTART have the same values as ValueAnimator's
     * constants.
     */
    public static ObjectAnimator createPulseAnimator(View view)
    {
        PropertyValuesHolder pvhA1 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1);
        ObjectAnimator objAnim1 = ObjectAnimator.ofPropertyValuesHolder(view, pvhA1, pvhScaleX, pvhScaleY).setDuration(1000);
        objAnim1.setRepeatCount(Animation.INFINITE);
        objAnim1.setRepeatMode(Animation.RESTART);
        return objAnim1;
    }

    /**
     * 600 ms spin from -180° to upright while growing from zero size.
     */
    public static void playFlipAnimation(View view)
    {
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofFloat("rotation", -180, 0);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhRotate, pvhScaleX, pvhScaleY).setDuration(600).start();
    }

    /**
     * Expects rewindTipsLayout to contain the three views looked up by id below.
     */
    public static void playRewindTipsAnimation(final Context context, View rewindTipsLayout)
    {
        final ImageView civRewindTipsAvatar = rewindTipsLayout.findViewById(R.id.sc_iv_rewind_tips_avatar);
        ImageView ivRewindTipsIcon = rewindTipsLayout.findViewById(R.id.sc_iv_rewind_tips_icon);
        ImageView ivRewindTipsBtn = rewindTipsLayout.findViewById(R.id.sc_iv_rewind_tips_btn);

        // Four keyframes split the run into thirds: fade to half and slide from -20dp to -10dp,
        // hold, then finish at full opacity and no offset.
        PropertyValuesHolder avatarAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 0.5f, 0.5f, 1f);
        PropertyValuesHolder avatarMoveIn = PropertyValuesHolder.ofFloat("translationX",
                -ResourceUtils.dp2px(context, 20), -ResourceUtils.dp2px(context, 10),
                -ResourceUtils.dp2px(context, 10), 0);
        ObjectAnimator rewindTipsAvatarAnim = ObjectAnimator.ofPropertyValuesHolder(
                civRewindTipsAvatar, avatarAlpha, avatarMoveIn)
                .setDuration(1800);
        // Makes the avatar visible only when its animation actually begins, after the set's 200 ms
        // delay.
        rewindTipsAvatarAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                civRewindTipsAvatar.setVisibility(View.VISIBLE);
            }
        });

        // Two counter-clockwise turns with a still pause in the middle third.
        PropertyValuesHolder ivRewindIconRotate = PropertyValuesHolder.ofFloat("rotation", 0f, -360f, -360f, -720f);
        ObjectAnimator ivRewindTipsIconRotateAnim = ObjectAnimator.ofPropertyValuesHolder(ivRewindTipsIcon, ivRewindIconRotate).setDuration(1800);

        // Seven values give six equal segments, so the button dips to 0.95 in the first and last
        // thirds and rests in between.
        PropertyValuesHolder ivRewindBtnScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f, 1f, 1f, 1f, 0.95f, 1f);
        PropertyValuesHolder ivRewindBtnScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f, 1f, 1f, 1f, 0.95f, 1f);
        ObjectAnimator ivRewindTipsBtnScaleAnim = ObjectAnimator.ofPropertyValuesHolder(ivRewindTipsBtn, ivRewindBtnScaleX, ivRewindBtnScaleY).setDuration(1800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rewindTipsAvatarAnim, ivRewindTipsIconRotateAnim, ivRewindTipsBtnScaleAnim);
        // The set's 2000 ms overrides each child's 1800 ms, so all three run 2000 ms together.
        animatorSet.setDuration(2000).setStartDelay(200);
        animatorSet.start();
    }

    /**
     * No-op Animator.AnimatorListener so callers override only what they need, as the avatar
     * listener above does with onAnimationStart.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Same no-op adapter for the older view Animation listener.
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
}
