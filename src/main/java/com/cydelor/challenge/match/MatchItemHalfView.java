/*
 * Renders one swipe card in one of three layouts chosen by the model's cardType: a question card
 * (2), a user profile card (1) or a gift card (3). setMatchUser switches which layout is visible,
 * fills its text and loads its image with Glide, and for card types 2 and 3 loads the image only
 * while the view is attached to a window. For types 1 and 3, once Glide has delivered the
 * displayed image, a second load of the same URL fills bitmapInfo and sets imageLoaded for callers
 * that read them. onMeasure trims the card once so that height exceeds width by 75dp. Swipe
 * feedback runs through updateSwipeAlpha, then animateOutLikeIcons, which ends in resetCardState.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.challenge.R;
import com.cydelor.challenge.bean.BitmapInfo;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.GradientColorTextView;
import com.cydelor.challenge.widget.RoundCornerImageView;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Locale;

public class MatchItemHalfView extends FrameLayout implements MatchItemMarker {
    public ImageView avatarView;

    /**
     * 图片是否已加载
     */
    public boolean imageLoaded;
    public TextView distanceView;
    /**
     * Built by the second load of the head image in setMatchUser; it stays null until that load
     * succeeds.
     */
    public BitmapInfo bitmapInfo;

    public LottieAnimationView sendGiftLottieView;
    ImageView likeView;
    ImageView dislikeView;
    ImageView vipTagView;
    ShimmerLayout userInfoLayout;
    ImageView superLikeView;
    GradientColorTextView nameView;
    TextView imageCountText;
    ImageView imageCountIcon;
    ImageView genderView;
    TextView ageView;
    TextView questionGuideView;
    TextView questionDescriptionView;
    TextView giftUserNameView;
    TextView giftNumberView;
    RoundCornerImageView giftUserImageView;
    TextView giftDescriptionView;
    private ImageView questionImageView;
    private MatchHalfView.OnItemTouchListener clickListener;
    private TextView cardVipTagView;
    private TextView onlineStateView;
    private View userLayout;
    private View questionLayout;
    /**
     * Tracked by the attach and detach callbacks; setMatchUser checks it to skip image loads while
     * the view is not in a window.
     */
    private boolean attachedToWindow;
    /**
     * Once true, onMeasure stops resizing the card; it only becomes true on screens wider than 480
     * px.
     */
    private boolean sizeAdjusted = false;
    /**
     * Horizontal margin of 32dp that onMeasure subtracts from the card width to size the question
     * image.
     */
    private int imageMarginWidth;
    private View giftLayout;

    public MatchItemHalfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_match_item_half, this);

        userLayout = findViewById(R.id.layout_match_item_user);
        avatarView = findViewById(R.id.iv_avatar);
        likeView = findViewById(R.id.iv_like);
        dislikeView = findViewById(R.id.iv_dislike);
        vipTagView = findViewById(R.id.iv_VIP_tag);
        distanceView = findViewById(R.id.tv_distance);
        superLikeView = findViewById(R.id.iv_super_like);
        userInfoLayout = findViewById(R.id.ll_user_info);

        nameView = findViewById(R.id.tv_name);
        imageCountText = findViewById(R.id.tv_image_count);
        imageCountIcon = findViewById(R.id.iv_image_count);
        genderView = findViewById(R.id.iv_user_info_gender);
        ageView = findViewById(R.id.iv_user_info_age);
        questionGuideView = findViewById(R.id.tv_match_item_question_guide);
        questionLayout = findViewById(R.id.layout_match_item_question);
        questionImageView = questionLayout.findViewById(R.id.iv_match_item_question_image);
        questionDescriptionView = questionLayout.findViewById(R.id.tv_match_item_question_description);
        imageMarginWidth = DisplayUtils.dpToPx(context, 32);
        cardVipTagView = findViewById(R.id.iv_user_card_vip_tag);
        onlineStateView = findViewById(R.id.tv_online_state);
        sendGiftLottieView = findViewById(R.id.view_send_gift_lottie);
        giftLayout = findViewById(R.id.layout_match_item_gift);
        giftUserNameView = giftLayout.findViewById(R.id.tv_gift_user_name);
        giftNumberView = giftLayout.findViewById(R.id.tv_gift_number);
        giftUserImageView = giftLayout.findViewById(R.id.iv_match_item_user_image);
        giftDescriptionView = giftLayout.findViewById(R.id.tv_match_item_question_description);
    }

    /**
     * True when the context is not an Activity, or when it is an Activity that ActivityUtils does
     * not report as destroyed; image loads for the user card are skipped when this is false.
     */
    private boolean isActivityAlive() {
        return !(getContext() instanceof Activity)
                || ((getContext() instanceof Activity) && !ActivityUtils.isActivityDestroyed((Activity) getContext()));
    }

    /**
     * The default placeholder drawable, center-cropped and rounded by 8dp, passed as the thumbnail
     * request so the avatar shows it while the main image loads.
     */
    private RequestBuilder<Drawable> getThumbnail() {
        return Glide.with(getContext()).load(R.drawable.sc_image_default_place_hold_432)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(getContext(), 8)))));
    }

    public BitmapInfo getBitmapInfo() {
        return bitmapInfo;
    }

    public View getTransitionView() {
        return avatarView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Runs only after a real measurement. On screens 480 px wide or narrower, sizeAdjusted
        // stays false, so the trim is repeated on every measure pass.
        if (width != 0 && height != 0 && !sizeAdjusted) {
            if (DisplayUtils.getScreenWidth(getContext()) > 480) {
                sizeAdjusted = true;
            }
            // Both helpers read the measured size, not each other's result. With 75dp = 150 px and
            // a 300x500 measure: the difference is 200, so the width stays 300 and the height
            // becomes 450. With 300x330: the difference is 30, so the width becomes 180 and the
            // height stays 330.
            width = adjustCardWidth(width);
            height = adjustCardHeight(height);
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            int imageWidth = width - imageMarginWidth;

            if (imageWidth > 0 && questionImageView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) questionImageView.getLayoutParams();
                params.width = imageWidth;
                // Keeps the question image at a 1.65:1 ratio; for example, an image width of 236
                // px gives a height of 143 px.
                params.height = (int) ((double) imageWidth / 1.65);
                questionImageView.setLayoutParams(params);
            }
            // The layout params were changed after super.onMeasure, so another layout pass is
            // needed for the new size to take effect.
            requestLayout();
        }
    }


    /**
     * 高宽差小于75dp时，减小宽度使高宽差为75dp
     */
    private int adjustCardWidth(int width) {
        // Uses the measured height rather than an already adjusted one, so its result does not
        // depend on the order in which it and adjustCardHeight are called.
        int height = getMeasuredHeight();
        int difference = height - width;
        int maxDifference = DisplayUtils.dpToPx(getContext(), 75);
        if (difference < maxDifference) {
            width = width - (maxDifference - difference);
        }
        return width;
    }


    /**
     * 高宽差不小于75dp时，减小高度使高宽差为75dp
     */
    private int adjustCardHeight(int height) {
        // The difference here is measured height minus measured width, the same value
        // adjustCardWidth computes, so at most one of the two helpers changes anything.
        int width = getMeasuredWidth();
        int difference = height - width;
        int maxDifference = DisplayUtils.dpToPx(getContext(), 75);
        if (difference >= maxDifference) {
            height = height - (difference - maxDifference);
        }
        return height;
    }


    public void setClickListener(MatchHalfView.OnItemTouchListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null model leaves the view unchanged. Each branch first hides the other two layouts, so
     * the view shows one card type at a time; an unknown cardType changes nothing.
     */
    public void setMatchUser(final UserMatchModel model) {
        if(model == null) {
            return;
        }
        if (model.cardType == 2) {
            userLayout.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);
            // The question text below is set even when the image load is skipped because the view
            // is detached.
            if (attachedToWindow) {
                Glide.with(getContext())
                        .load(model.getHeadImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.sc_image_default_place_hold_432))
                        .into(questionImageView);
            }

            questionDescriptionView.setText(model.description);
            // Only gender questions rewrite the action labels and guide text; for other questions
            // these views keep whatever text they already had.
            if (model.isGenderQuestion()) {
                TextView tvQuestionActionRight = questionLayout.findViewById(R.id.tv_question_action_right);
                TextView tvQuestionActionLeft = questionLayout.findViewById(R.id.tv_question_action_left);
                tvQuestionActionRight.setText(R.string.snap_chat_soulmate_connection_swipe_choose_gender_women);
                tvQuestionActionLeft.setText(R.string.snap_chat_soulmate_connection_swipe_choose_gender_men);

                questionGuideView.setText(DisplayUtils.getString(getContext(), R.string.snap_chat_soulmate_connection_swipe_choose_gender_left)
                        + "\n" + DisplayUtils.getString(getContext(), R.string.snap_chat_soulmate_connection_swipe_choose_gender_right));
            }
        } else if (model.cardType == 1) {
            userLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            if (isActivityAlive()) {
                // This return happens before any text fields are set, so a detached card keeps its
                // old name, distance, age and tags until setMatchUser is called again while
                // attached.
                if (!attachedToWindow) {
                    return;
                }
                final String imageUrl = BitmapServerUtil.formatUrl(model.getHeadImageUrl(), getContext());
                Glide.with(getContext())
                        .load(imageUrl)
                        .apply(
                                new RequestOptions().placeholder(R.drawable.sc_image_default_place_hold_432).error(R.drawable.sc_image_default_place_hold_432))
                        .thumbnail(getThumbnail())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide carry on with its own handling, so
                                // the error drawable is shown.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The listener returns false, so Glide still sets the drawable on
                                // avatarView. The separate load into a SimpleTarget is what
                                // supplies the drawable for BitmapInfo.create.
                                if (isActivityAlive()) {
                                    // 再单独加载一次图片，用于生成bitmapInfo
                                    Glide.with(getContext()).load(imageUrl).into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            bitmapInfo = BitmapInfo.create(resource);
                                            imageLoaded = true;
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            imageLoaded = false;
                                        }
                                    });
                                }
                                return false;
                            }
                        })
                        .into(avatarView);

            }
            if (!StringUtils.isEmpty(model.userName)) {
                nameView.setText(model.userName);
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
            // A subType of 0 turns off the gradient name, both VIP tags and the shimmer on the
            // info block; any other subType turns them on.
            boolean mockUser = model.subType == 0;
            if (mockUser) {
                nameView.setUseGradient(false);
                vipTagView.setVisibility(View.GONE);
                userInfoLayout.stopShimmerAnimation();
                cardVipTagView.setVisibility(View.GONE);
            } else {
                nameView.setUseGradient(true);
                vipTagView.setVisibility(View.VISIBLE);
                cardVipTagView.setVisibility(View.VISIBLE);
                userInfoLayout.startShimmerAnimation();
            }
            // A distance of -1 hides the label. Values under 1000 are shown in meters, for example
            // "850 m"; larger ones are shown in kilometers with one decimal, for example 1530
            // becomes "1.5 km". Locale.US keeps the decimal separator a dot.
            if (model.distance != -1) {
                long distance = model.distance;
                String distanceStr;
                if (distance < 1000) {
                    distanceStr = distance + " m";
                } else {
                    distanceStr = String.format(Locale.US, "%.1f km", distance / 1000.0);
                }
                distanceView.setText(distanceStr);
                distanceView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setVisibility(View.GONE);
            }
            // The gender icon is always made visible: 2 shows the female icon, 1 shows the male
            // icon, and any other value shows the unknown icon.
            switch (model.gender) {
                case 2:
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.sc_icon_gender_female_red);
                    break;
                case 1:
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.sc_icon_gender_male_blue);
                    break;
                default:
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.sc_icon_gender_unknow_black);
                    break;
            }

            // computeAge returns 0 when no age can be shown, and that value hides the age label.
            int showAge = computeAge(model.birthTime, model.mAge);
            if (showAge == 0) {
                ageView.setVisibility(View.GONE);
            } else {
                ageView.setVisibility(View.VISIBLE);
                ageView.setText(String.format("%s", showAge));
            }

            if (model.online) {
                onlineStateView.setText("[" + DisplayUtils.getString(getContext(), R.string.sc_text_online) + "]");
                onlineStateView.setTextColor(Color.parseColor("#30E100"));
                onlineStateView.setVisibility(VISIBLE);
            } else {
                // An offline user with a positive last-active time gets the text from
                // ChatUtils.formatActiveTime; if that text is empty, or the time is not positive,
                // the status label is hidden.
                if (model.afterLastActTime > 0) {
                    String afterLastActText = ChatUtils.formatActiveTime(getContext(), model.afterLastActTime);
                    if (StringUtils.isEmpty(afterLastActText)) {
                        onlineStateView.setVisibility(View.GONE);
                    } else {
                        onlineStateView.setText(afterLastActText);
                        onlineStateView.setTextColor(Color.parseColor("#D5D5D3"));
                        onlineStateView.setVisibility(VISIBLE);
                    }
                } else {
                    onlineStateView.setVisibility(GONE);
                }

            }

            if (model.likeState == 2) {
                superLikeView.setVisibility(View.VISIBLE);
            } else {
                superLikeView.setVisibility(View.GONE);
            }
            if (model.headImgNum > 1) {
                // The count appears only when there is more than one image and is capped at "99+";
                // for example, 120 images show "99+" and 5 show "5".
                imageCountText.setText(model.headImgNum > 99 ? "99+" : String.format("%s", model.headImgNum));
                imageCountText.setVisibility(VISIBLE);
                imageCountIcon.setVisibility(VISIBLE);
            } else {
                imageCountText.setVisibility(GONE);
                imageCountIcon.setVisibility(GONE);
            }
            // Tapping the gift animation turns off the gift-shake setting, which resetCardState
            // checks before replaying it. It then resets the animation and reports the model to
            // the listener with action code 4.
            sendGiftLottieView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChallengeConfig.disableScGiftShake(getContext());
                    stopGiftAnimation();
                    if (clickListener != null) {
                        clickListener.onItemClick(model, 4);
                    }
                }
            });

        } else if (model.cardType == 3) {
            userLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            giftLayout.setVisibility(View.VISIBLE);
            // All gift text is filled before the attach check, so these fields update even when
            // the image load is skipped.
            giftUserNameView.setText(model.userName);
            giftNumberView.setText("" + model.giftNum);
            giftDescriptionView.setText(model.description);
            if (!attachedToWindow) {
                return;
            }
            final String imageUrl = BitmapServerUtil.formatUrl(model.getHeadImageUrl(), getContext());
            Glide.with(getContext())
                    .load(imageUrl)
                    .apply(
                            new RequestOptions().placeholder(R.drawable.sc_image_default_place_hold_432).error(R.drawable.sc_image_default_place_hold_432))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Checked again here because the view can be detached while the first
                            // load is still in flight.
                            if (!attachedToWindow) {
                                return false;
                            }
                            // 再单独加载一次图片，用于生成bitmapInfo
                            Glide.with(getContext()).load(imageUrl).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    bitmapInfo = BitmapInfo.create(resource);
                                    imageLoaded = true;
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    imageLoaded = false;
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(giftUserImageView);
        }
    }

    /**
     * Returns 0 only when birthday is Long.MIN_VALUE and age is not positive. Otherwise it uses
     * ActivityUtils.daysSinceMillis(birthday), and falls back to age when that result is not
     * positive and age is positive.
     */
    private int computeAge(long birthday, int age) {
        if (birthday == Long.MIN_VALUE && age <= 0) {
            return 0;
        }
        int calculatedAge = ActivityUtils.daysSinceMillis(birthday);
        if (calculatedAge <= 0 && age > 0) {
            calculatedAge = age;
        }

        return calculatedAge;
    }

    /**
     * 渐隐喜欢和不喜欢图标，两个动画都结束后重置卡片
     */
    public void animateOutLikeIcons() {
        animateViewsAlpha(new Animator.AnimatorListener() {
            // Starts at 2 because two views are passed to animateViewsAlpha, and each of their
            // animators calls this shared listener once when it ends; the card is reset only after
            // both have ended.
            int remainingAnimations = 2;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                remainingAnimations--;
                if (remainingAnimations == 0) {
                    resetCardState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }, dislikeView, likeView);
    }

    /**
     * Hides both swipe icons and makes the distance label visible. It replays the gift animation
     * only while the gift-shake setting is still on.
     */
    public void resetCardState() {
        dislikeView.setAlpha(0f);
        likeView.setAlpha(0f);
        distanceView.setVisibility(View.VISIBLE);
        if (ChallengeConfig.isScGiftShake(getContext())) {
            sendGiftLottieView.playAnimation();
        }
    }

    public void playHint() {
        sendGiftLottieView.playAnimation();
    }

    public void stopGiftAnimation() {
        sendGiftLottieView.cancelAnimation();
        sendGiftLottieView.setProgress(0);
    }

    /**
     * Offsets within 0.1 of zero on either side keep the matching icon at alpha 0; for example,
     * -0.05 hides the dislike icon and -0.3 sets it to targetAlpha. Only the icon on the swipe
     * side is changed. An offset of exactly 0 resets the whole card.
     */
    public void updateSwipeAlpha(float offsetPercentage, float targetAlpha) {
        //向左滑动  为不喜欢
        if (offsetPercentage < 0.0f) {
            if (offsetPercentage> -0.1) {
                dislikeView.setAlpha(0);
            } else {
                // offsetPercentage为负值
                dislikeView.setAlpha(targetAlpha);
            }
        } else if (offsetPercentage > 0.0f) {
            // 向右滑动为喜欢
            if (offsetPercentage<0.1) {
                likeView.setAlpha(0);
            } else {
                likeView.setAlpha(targetAlpha);
            }
        } else {
            resetCardState();
        }
    }

    /**
     * Each view gets its own 200 ms animator that fades from its current alpha to 0, and all of
     * them share one listener, so the listener's end callback runs once per view.
     */
    private void animateViewsAlpha(Animator.AnimatorListener listener, View... view) {
        for (View aView : view) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(aView, PropertyValuesHolder.ofFloat("alpha", aView.getAlpha(), 0.f))
                    .setDuration(200);
            animator.addListener(listener);
            animator.start();
        }
    }
}
