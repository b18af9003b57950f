/*
 * Base for full-screen popups whose subclasses build their views in initContent and assign
 * contentView. animate fades and scales contentView, and can also slide it, while the window
 * background fades in step. Showing runs the values from 0 to 1 and hiding runs them from 1 to 0.
 * A hide dismisses the window once the view's alpha reaches zero. animate never shows the window
 * itself, so callers show it before a fade-in.
 */
package com.cydelor.justshot.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.cydelor.AppConfig;
import com.cydelor.util.DeviceUtils;

public abstract class AnimatedPopup extends PopupWindow {
    protected Activity activity;
    /**
     * Target of every animation in animate; subclasses must set it inside initContent, before
     * animate is called.
     */
    protected View contentView;

    protected AnimatedPopup(Activity activity) {
        super(activity, null, 0);
        this.activity = activity;
        // initContent runs from this constructor, before subclass field initializers, so a
        // subclass field with an initializer would overwrite whatever initContent assigned to it.
        initContent(activity);
    }

    /**
     * Only a hide can dismiss: the window closes when the animated alpha reaches its end value of
     * 0, and only while the activity is alive and the popup is still showing.
     */
    private void dismissWhenHidden(boolean fadeIn, ValueAnimator animation) {
        if (!fadeIn) {
            boolean isHidden = ((Float) animation.getAnimatedValue("alpha")) == 0.f;
            if (isHidden && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.isShowing()) {
                this.dismiss();
            }
        }
    }

    private void applyBackgroundAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        if (this.getBackground() != null)
            this.getBackground().setAlpha(((int) (alpha * 255.f)));
    }

    abstract public void initContent(Activity context);

    public void animate(final boolean isNeedAnim, final boolean isPressAnim) {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha",
                isNeedAnim ? 0.f : 1.f, isNeedAnim ? 1.f : 0.f);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("scaleX",
                isNeedAnim ? 0.f : 1.f, isNeedAnim ? 1.f : 0.f);
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat("scaleY",
                isNeedAnim ? 0.f : 1.f, isNeedAnim ? 1.f : 0.f);
        ObjectAnimator animator;
        // The press variant offsets by half the screen height upward and by a quarter of the
        // screen height sideways, to the right for left-to-right and to the left for
        // right-to-left. With screenHeight 1920, a hide slides from 0 to (480, -960) while
        // shrinking.
        if (isPressAnim) {
            float height = AppConfig.getInstance().screenHeight / 2.f;
            float width = AppConfig.getInstance().screenHeight / 4.f;
            PropertyValuesHolder pvhX;
            PropertyValuesHolder pvhY;
            if (DeviceUtils.isRtl()) {
                pvhX = PropertyValuesHolder.ofFloat("translationX", isNeedAnim ? -width : 0.f, isNeedAnim ? 0.f : -width);
                pvhY = PropertyValuesHolder.ofFloat("translationY", isNeedAnim ? -height : 0.f, isNeedAnim ? 0.f : -height);
            } else {
                pvhX = PropertyValuesHolder.ofFloat("translationX", isNeedAnim ? width : 0.f, isNeedAnim ? 0.f : width);
                pvhY = PropertyValuesHolder.ofFloat("translationY", isNeedAnim ? -height : 0.f, isNeedAnim ? 0.f : -height);
            }
            animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                    pvhAlpha, pvhWidth, pvhHeight, pvhX, pvhY);
        } else {
            animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                    pvhAlpha, pvhWidth, pvhHeight);
        }

        animator.addUpdateListener(anim -> dismissWhenHidden(isNeedAnim, anim));

        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(isNeedAnim ? 0.f : 1.f, isNeedAnim ? 1.f : 0.f);
        backgroundAnimator.addUpdateListener(anim -> applyBackgroundAlpha(anim));
        AnimatorSet animSet = new AnimatorSet();
        // The duration is set on the set, so the view and background animations both last 500 ms
        // and finish together.
        animSet.setDuration(500);
        animSet.playTogether(animator, backgroundAnimator);
        animSet.start();
    }
}
