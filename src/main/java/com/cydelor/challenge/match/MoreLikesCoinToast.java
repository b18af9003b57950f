/*
 * Shows a full-width popup whose text is formatted with the given like count and UserManager's
 * rewindNum. The constructor inflates the layout and starts all the animations at once, so their
 * timing runs from construction. The gold container fades in with a small bounce, then after a
 * 2600 ms delay it shrinks, fades and moves up and to the left, and the popup then dismisses
 * itself unless its context is gone.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.widget.ChatPopupWindow;
import com.cydelor.challenge.widget.ViewWrapper;
import com.cydelor.common.utils.DisplayUtils;

public class MoreLikesCoinToast extends ChatPopupWindow {

    private final View goldContainer;
    /**
     * Kept so that the pixel conversions, the screen-width lookup and the check that runs before
     * dismiss can reach the construction context.
     */
    private Context context2;

    public MoreLikesCoinToast(Context context, int likeCount) {
        super(context);
        context2 = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.layout_toast_more_likes_get_coins, null);
        TextView toastTips = view.findViewById(R.id.tv_toast_tips);
        toastTips.setText(String.format(DisplayUtils.getString(context, R.string.sc_text_earn_coins_give_xx_likes), likeCount, UserManager.getInstance().rewindNum));
        goldContainer = view.findViewById(R.id.ll_gold_container);
        setContentView(view);

        ensureContentMeasured();
    }

    /**
     * Returns true when the popup should not be dismissed: when the stored context is null or is
     * an Activity that ActivityUtils reports as destroyed. Any other context returns false.
     */
    private boolean initPopup() {
        if (context2 == null) {
            return true;
        }
        if (context2 instanceof Activity) {
            return ActivityUtils.isActivityDestroyed((Activity) context2);
        }
        return false;
    }

    private void ensureContentMeasured() {

        // The appear phase fades in over 200 ms while the translationY steps 8dp, 3dp, -2dp, 0
        // over 600 ms, which makes the container settle with a bounce.
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(goldContainer, "alpha", 0.0f, 1.0f).setDuration(200);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(goldContainer, "translationY",
                dpToPx(8), dpToPx(3), -dpToPx(2), 0).setDuration(600);
        AnimatorSet appearAnimatorSet = new AnimatorSet();
        appearAnimatorSet.playTogether(appearAnimator, translateAnimator);
        appearAnimatorSet.start();

        // Within the disappear set, the alpha fade runs from 200 ms to 600 ms and the vertical
        // rise and both scales run from 400 ms to 600 ms. The horizontal shift and the width
        // change run for the first 400 ms.
        ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(goldContainer, "alpha", 1.0f, 0.0f).setDuration(400);
        disappearAnimator.setStartDelay(200);
        ObjectAnimator disTranslateYAnimator = ObjectAnimator.ofFloat(goldContainer, "translationY", 0.0f, -dpToPx(30)).setDuration(200);
        disTranslateYAnimator.setStartDelay(400);
        ObjectAnimator disTranslateXAnimator = ObjectAnimator.ofFloat(goldContainer, "translationX", 0.0f, -dpToPx(20)).setDuration(400);
        ViewWrapper wrapper = new ViewWrapper(goldContainer);
        int maxWidth = DisplayUtils.getScreenWidth(context2) - dpToPx(40);
        int minWidth = dpToPx(40);
        // The width goes through ViewWrapper, animating from the screen width minus 40dp down to
        // 40dp.
        final ObjectAnimator disWidthAnimator = ObjectAnimator.ofInt(wrapper, "width", maxWidth, minWidth).setDuration(400);
        ObjectAnimator disScaleXAnimator = ObjectAnimator.ofFloat(goldContainer, "scaleX", 1.0f, 0.0f).setDuration(200);
        disScaleXAnimator.setStartDelay(400);
        ObjectAnimator disScaleYAnimator = ObjectAnimator.ofFloat(goldContainer, "scaleY", 1.0f, 0.0f).setDuration(200);
        disScaleYAnimator.setStartDelay(400);

        AnimatorSet disappearAnimatorSet = new AnimatorSet();
        disappearAnimatorSet.playTogether(disappearAnimator, disWidthAnimator, disScaleXAnimator, disScaleYAnimator, disTranslateXAnimator, disTranslateYAnimator);
        // The delay holds the fully shown state before the disappear phase starts, measured from
        // construction.
        disappearAnimatorSet.setStartDelay(2600);
        disappearAnimatorSet.start();
        // The listener is added after start, but the set is still waiting out its 2600 ms delay,
        // so the end callback still runs.
        disappearAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (initPopup()) {
                    return;
                }
                dismiss();
            }
        });
    }

    private int dpToPx(float dp) {
        return DisplayUtils.dpToPx(context2, dp);
    }
}
