/*
 * Shows a full-width banner with a coin-reward message that includes the gold amount and the
 * user's rewind count. It animates a gold badge in, holds it, then shrinks and fades it up and to
 * the left. When that exit animation ends, the popup dismisses itself unless its context is gone.
 * All animations are started from the constructor through initPopup, so their timing counts from
 * construction, not from when the popup is shown.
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
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.widget.ViewWrapper;
import com.cydelor.challenge.widget.BannerPopupWindow;
import com.cydelor.common.utils.ResourceUtils;

public class MoreLikesToast extends BannerPopupWindow {

    private final View goldContainer;
    private Context context;

    public MoreLikesToast(Context context, int gold) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = View.inflate(context, R.layout.layout_toast_more_likes_get_coins, null);
        TextView tipView = contentView.findViewById(R.id.tv_toast_tips);
        // The format string gets gold first and UserManager's rewindNum second, so the
        // placeholders in the string resource must follow that order.
        tipView.setText(String.format(ResourceUtils.getString(context, R.string.sc_text_earn_coins_give_xx_likes), gold,
                UserManager.getInstance().rewindNum));
        goldContainer = contentView.findViewById(R.id.ll_gold_container);
        setContentView(contentView);

        initPopup();
    }

    private void initPopup() {
        int duration = 200;
        int yDelta = 8;
        int showTime = 2600;
        // The entry animation fades the badge in over 200 ms.
        ObjectAnimator alphaAnim0 = ObjectAnimator.ofFloat(goldContainer, "alpha", 0, 1).setDuration(duration);
        // At the same time translationY bounces through 8dp, 3dp, -2dp and 0 over 600 ms, with
        // evenly spaced keyframes of about 200 ms each.
        ObjectAnimator moveUpAnim0 = ObjectAnimator.ofFloat(goldContainer, "translationY", dpToPx(yDelta), dpToPx(3), -dpToPx(2), 0).setDuration(3 * duration);
        AnimatorSet animatorSet0 = new AnimatorSet();
        animatorSet0.playTogether(alphaAnim0, moveUpAnim0);
        animatorSet0.start();

        // Exit alpha runs from 200 ms to 600 ms inside the exit set.
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(goldContainer, "alpha", 1, 0).setDuration(2 * duration);
        alphaAnim1.setStartDelay(duration);

        ObjectAnimator moveUpAnim1 = ObjectAnimator.ofFloat(goldContainer, "translationY", 0, -dpToPx(30)).setDuration(duration);
        moveUpAnim1.setStartDelay(2 * duration);
        ObjectAnimator moveLeftAnim = ObjectAnimator.ofFloat(goldContainer, "translationX", 0, -dpToPx(20)).setDuration(2 * duration);

        // The width shrinks from the screen width minus 40dp down to 40dp; on a 360dp-wide screen
        // that is 320dp to 40dp over 400 ms.
        int startWidth = ResourceUtils.getScreenWidth(context) - dpToPx(40);
        int endWidth = dpToPx(40);
        // View has no width setter, so ObjectAnimator drives the "width" property through the
        // wrapper's setWidth(int).
        ViewWrapper wrapper = new ViewWrapper(goldContainer);
        ObjectAnimator widthAnim = ObjectAnimator.ofInt(wrapper, "width", startWidth, endWidth).setDuration(2 * duration);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(goldContainer, "scaleX", 1, 0).setDuration(duration);
        scaleXAnim.setStartDelay(2 * duration);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(goldContainer, "scaleY", 1, 0).setDuration(duration);
        scaleYAnim.setStartDelay(2 * duration);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(alphaAnim1, widthAnim, scaleXAnim, scaleYAnim, moveLeftAnim, moveUpAnim1);
        // The exit set begins 2600 ms after construction. Width and translationX run from 0 to 400
        // ms, and scale and translationY from 400 to 600 ms, so the whole sequence ends about 3200
        // ms after construction.
        animatorSet1.setStartDelay(showTime);
        animatorSet1.start();
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Dismissal is skipped when the context is null or is a destroyed Activity.
                if(!isContextUnavailable()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Whole pixels, as ResourceUtils.dp2px gives them.
     */
    private int dpToPx(float dp) {
        return ResourceUtils.dp2px(context, dp);
    }

    /**
     * A non-null context that is not an Activity always counts as available.
     */
    private boolean isContextUnavailable() {
        if(context == null) {
            return true;
        } else if(context instanceof Activity) {
            return AndroidUtils.isActivityDestroyed((Activity)context);
        } else {
            return false;
        }
    }
}
