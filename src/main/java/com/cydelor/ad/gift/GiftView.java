/*
 * A compound view, inflated from gift_layout, that plays the gift-box loading animation. Glide
 * loads the car drawable, a money image repeats a translation, two gas images pulse in turn, and
 * two CylinderImageView strips scroll. startAnimation starts all of these, while stopAnimation
 * stops only the two strips. The one- and two-argument constructors inflate the layout, which the
 * start and stop methods need for their views.
 */
package com.cydelor.ad.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import sweetsnap.lite.snapchat.R;

public class GiftView extends RelativeLayout {
    private Context context;
    private AnimatorSet animatorSet;
    private TranslateAnimation translateAnimation;
    private ImageView moneyView;
    private ImageView gasFirstView;
    private ImageView gasSecondView;
    private ImageView carView;
    private CylinderImageView behindScroll;
    private CylinderImageView frontScroll;

    public GiftView(Context context) {
        this(context, null, 0);
        init(context);
    }

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    /**
     * On its own this constructor inflates nothing, so every child field stays null.
     */
    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.gift_layout, this);

        carView = layout.findViewById(R.id.car_gif);
        moneyView = layout.findViewById(R.id.iv_money);
        gasSecondView = layout.findViewById(R.id.gas_second_iv);
        gasFirstView = layout.findViewById(R.id.gas_first_iv);
        behindScroll = layout.findViewById(R.id.scrollingView_front);
        frontScroll = layout.findViewById(R.id.scrollingView_behind);

        // TranslateAnimation takes deltas from the view's drawn position: getX to getX + 140 dp
        // across and getY to getY + 70 dp down, over 2 seconds, repeating forever.
        translateAnimation = new TranslateAnimation(
                moneyView.getX(), moneyView.getX() + dpToPx(context, 140), moneyView.getY(),
                moneyView.getY() +  dpToPx(context, 70));
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void startAnimation(Context context) {
        Glide.with(context).load(R.drawable.gift_car).apply(new RequestOptions().diskCacheStrategy
                (DiskCacheStrategy.RESOURCE)).into(carView);
        moneyView.setVisibility(View.VISIBLE);

        gasFirstView.setVisibility(View.VISIBLE);
        gasSecondView.setVisibility(View.VISIBLE);
        animateGas(gasFirstView);
        // The second gas image starts 1000 ms later, half of the 2000 ms cycle, so the two puffs
        // alternate.
        gasFirstView.postDelayed(secondGasRunnable, 1000);

        moneyView.startAnimation(translateAnimation);
        translateAnimation.setStartOffset(2015);
        frontScroll.startScrolling();
        behindScroll.startScrolling();
    }

    public void stopAnimation() {
        frontScroll.stopScrolling();
        behindScroll.stopScrolling();
    }

    private Runnable secondGasRunnable = new Runnable() {
        @Override
        public void run() {
            animateGas(gasSecondView);
        }
    };

    private void animateGas(View view) {
        // The view moves from its current X translation to 30 dp further right while its scale
        // grows from 0 to 1.5 and back to 0.
        float cury = view.getTranslationX();
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "translationX", cury, cury + dpToPx
                (context, 30));
        a.setDuration(2000);
        // Repeat is set on each animator rather than on the set, so each animator loops on its own
        // 2000 ms cycle.
        a.setRepeatCount(Animation.INFINITE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.5f, 0.f);
        scaleY.setDuration(2000);
        scaleY.setRepeatCount(Animation.INFINITE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.5f, 0.f);
        scaleX.setDuration(2000);
        scaleX.setRepeatCount(Animation.INFINITE);

        // Each call builds a new set and overwrites the field, so once both puffs have started the
        // field refers only to the second one's set.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(a, scaleY, scaleX);
        animatorSet.start();
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
