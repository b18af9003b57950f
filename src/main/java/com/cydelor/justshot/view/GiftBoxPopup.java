/*
 * Full-screen gift box popup driven by two Lottie views and a listener. switchState(true) hides
 * the content and plays the large animation. When that animation ends, the content pops in, the
 * free-button animation starts and the available count from AppConfig is shown. switchState(false)
 * dismisses the window. While the discard overlay is visible, the free and close clicks are
 * swallowed and close is disabled, but the overlay's discard and continue buttons still reach the
 * listener.
 */
package com.cydelor.justshot.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.AppConfig;

import sweetsnap.lite.snapchat.R;

public class GiftBoxPopup extends PopupWindow {
    private View rootView;
    private LottieAnimationView largeLottieView, freeBtnLottieView;
    private Activity activity;
    private ConstraintLayout contentLayout;
    private TextView availableTimesText;
    private GiftBoxListener listener;

    private View closeButton;
    private View discardLayout;
    private View discardBackground;

    public GiftBoxPopup(Activity activity, GiftBoxListener listener, int animStyle) {
        this(activity, null, listener, animStyle);
    }

    public GiftBoxPopup(Activity activity, AttributeSet attrs, GiftBoxListener listener, int animStyle) {
        this(activity, attrs, 0, listener, animStyle);
    }

    private void onFreeBtnClick(View v) {
        // Swallowed while the discard overlay is visible, so only its own buttons act; the
        // listener may be null.
        if (isDiscardShowing()) return;
        if (null != listener) listener.onFreeClick();
    }

    private void onCloseClick(View v) {
        if (isDiscardShowing()) return;
        if (null != listener) listener.onClose();
    }

    private void onDiscardClick(View v) {
        if (null != listener) listener.onDiscard();
    }

    private void onContinueClick(View v) {
        if (null != listener) listener.onContinue();
    }

    public GiftBoxPopup(Activity activity, AttributeSet attrs, int defStyleAttr, GiftBoxListener listener, int animStyle) {
        super(activity, attrs, defStyleAttr);
        rootView = LayoutInflater.from(activity).inflate(R.layout.new_home_large_giftbox_pop, null);
        this.activity = activity;
        largeLottieView = rootView.findViewById(R.id.home_large_gift_lottie_view);
        contentLayout = rootView.findViewById(R.id.content_layout);
        availableTimesText = rootView.findViewById(R.id.available_times);
        freeBtnLottieView = rootView.findViewById(R.id.home_large_gift_free_btn_lottie_view);
        largeLottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                largeLottieView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                playPopInAnimation(contentLayout);
                freeBtnLottieView.playAnimation();
                availableTimesText.setText(String.valueOf(AppConfig.getInstance().getAvailableTimes()));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rootView.findViewById(R.id.home_large_gift_free_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pauses the free-button animation on press and resumes it on release. Returning
                // false leaves the event to normal click handling, so onFreeBtnClick still fires.
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    freeBtnLottieView.pauseAnimation();
                } else if (event.getAction()==MotionEvent.ACTION_UP){
                    freeBtnLottieView.playAnimation();
                }
                return false;
            }
        });
        rootView.findViewById(R.id.home_large_gift_free_btn).setOnClickListener(this::onFreeBtnClick);
        closeButton = rootView.findViewById(R.id.home_large_gift_close);
        // Starts enabled; showDiscardLayout disables it and hideDiscardLayout enables it again.
        closeButton.setEnabled(true);
        closeButton.setOnClickListener(this::onCloseClick);
        rootView.findViewById(R.id.btn_discard).setOnClickListener(this::onDiscardClick);
        rootView.findViewById(R.id.btn_continue).setOnClickListener(this::onContinueClick);
        discardLayout = rootView.findViewById(R.id.discard_layout);
        discardBackground = rootView.findViewById(R.id.discard_background);
        // Assigned after the click handlers are set; they read the field at click time, so they
        // see this value.
        this.listener = listener;
        setContentView(rootView);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BF000000")));
        setWidth(AppConfig.getInstance().screenWidth);
        setHeight(AppConfig.getInstance().screenHeight);
        setAnimationStyle(animStyle);
    }

    public void playPopInAnimation(View target) {
        if (null != target) target.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.home_gift_box_pop_in));
    }

    public void switchState(boolean isContinue, boolean isCallDismiss) {
        // With isContinue false, the popup is dismissed only while the activity is not finishing,
        // and onResultDismissed is reported only when isCallDismiss is set. With isContinue true,
        // the reveal restarts from the large animation, whose end listener shows the content
        // again.
        if (!isContinue) {
            if (!activity.isFinishing()) {
                dismiss();
                if (isCallDismiss) if (null != listener) listener.onResultDismissed();
            }
        } else if (null != largeLottieView) {
            contentLayout.setVisibility(View.GONE);
            largeLottieView.setVisibility(View.VISIBLE);
            largeLottieView.playAnimation();
        }
    }

    public void hideDiscardLayout(Context context) {
        if (discardLayout != null) {
            // Re-enables close and hides both the overlay and its dimmed background, then starts
            // the pop-out animation on the overlay.
            closeButton.setEnabled(true);
            discardLayout.setVisibility(View.GONE);
            discardBackground.setVisibility(View.GONE);
            discardLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.home_gift_box_keep_pop_out));
        }
    }

    public boolean isDiscardShowing() {
        // Guards the free and close clicks; returns false when the overlay was not found in the
        // layout.
        return discardLayout != null && discardLayout.getVisibility() == View.VISIBLE;
    }

    public void showDiscardLayout(Context context) {
        if (discardLayout != null) {
            // Close is disabled here as well as being swallowed in onCloseClick while the overlay
            // is up.
            closeButton.setEnabled(false);
            discardLayout.setVisibility(View.VISIBLE);
            discardBackground.setVisibility(View.VISIBLE);
            discardLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.home_gift_box_keep_pop_in));
        }
    }

    /**
     * onFreeClick and onClose fire only while no discard overlay shows; onContinue and onDiscard
     * come from the overlay's buttons; onResultDismissed comes only from switchState(false, true).
     */
    public interface GiftBoxListener {
        void onFreeClick();

        void onResultDismissed();

        void onContinue();

        void onDiscard();

        void onClose();
    }
}
