/*
 * Renders one swipeable match card, a FrameLayout inflated from a fixed layout. setMatchUser binds
 * a model to either the user view (avatar, name, VIP styling, gender and age badge, distance or
 * activity line, photo count) or the question view, chosen by cardType. It also wires the like,
 * dislike, super-like and gift taps to the SwipeListener given through setClickListener. Image
 * loads run only while the view is attached, as tracked by the attach and detach callbacks, so a
 * card bound before attachment shows no images. updateSwipeAlpha fades the like or dislike overlay
 * during a drag, and playDismissAnimation fades both overlays out and then calls resetViews, which
 * also restarts the gift animation.
 */
package com.cydelor.challenge.card;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.GradientColorTextView;
import com.cydelor.challenge.widget.CoinImageSpan;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MatchItemViewNew extends FrameLayout {

    public ImageView avatar;

    ImageView likeIcon;
    ImageView dislikeIcon;
    ImageView vipTag;
    TextView distanceText;
    LinearLayout superLikeLayout;

    ShimmerFrameLayout userInfoLayout;
    GradientColorTextView nameText;
    TextView imageCountText;
    LinearLayout imageCountLayout;
    LinearLayout genderAgeLayout;
    ImageView genderIcon;
    TextView ageText;

    TextView questionGuideText;
    ImageView questionImage;
    TextView questionDescText;

    /**
     * Horizontal space in pixels (32dp) taken off the card width when onMeasure sizes the question
     * image.
     */
    private int imageMargin;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; setMatchUser skips every Glide
     * load while it is false.
     */
    private boolean attached;
    private View userLayout;
    private View questionLayout;
    /**
     * May be null, in which case the buttons do nothing and the gift tap only stops its own
     * animation.
     */
    private MatchViewNew.SwipeListener clickListener;

    /**
     * Untransformed head image from the second Glide load in setMatchUser; it keeps its previous
     * value until that load finishes, or if the load never runs.
     */
    public Drawable headDrawable;
    TextView vipTagText;
    LinearLayout bottomButtons;
    ImageView dislikeButton;
    ImageView superLikeButton;
    ImageView likeButton;
    View superLikeCircle;
    protected LottieAnimationView giftLottie;

    public MatchItemViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_match_item_new, this);
        userLayout = findViewById(R.id.layout_match_item_user);
        avatar = findViewById(R.id.iv_avatar);

        likeIcon = findViewById(R.id.iv_like);
        dislikeIcon = findViewById(R.id.iv_dislike);

        vipTag = findViewById(R.id.iv_VIP_tag);
        distanceText = findViewById(R.id.tv_distance);
        superLikeLayout = findViewById(R.id.ll_super_like);

        userInfoLayout = findViewById(R.id.ll_user_info);
        nameText = findViewById(R.id.tv_name);
        imageCountText = findViewById(R.id.tv_image_count);
        imageCountLayout = findViewById(R.id.ll_image_count);
        genderAgeLayout = findViewById(R.id.ll_gender_and_age);

        genderIcon = findViewById(R.id.iv_user_info_gender);
        ageText = findViewById(R.id.iv_user_info_age);

        questionGuideText = findViewById(R.id.tv_match_item_question_guide);
        questionLayout = findViewById(R.id.layout_match_item_question);
        questionImage = findViewById(R.id.iv_match_item_question_image);
        questionDescText = findViewById(R.id.tv_match_item_question_description);

        imageMargin = ResourceUtils.dp2px(context, 32f);

        vipTagText = findViewById(R.id.iv_user_card_vip_tag);

        bottomButtons = findViewById(R.id.ll_bottom_button_list);
        dislikeButton = findViewById(R.id.iv_dislike_button_in_card);
        superLikeButton = findViewById(R.id.iv_super_like_button_in_card);
        likeButton = findViewById(R.id.iv_like_button_in_card);
        superLikeCircle = findViewById(R.id.view_super_like_circle_bg);
        giftLottie = findViewById(R.id.view_send_gift_lottie);
    }

    /**
     * Pins the layout params to the measured size, then sizes the question image to the width
     * minus imageMargin minus 50 px, at a 1.65 width-to-height ratio. For example, a 1080 px card
     * at density 3 gives 1080 - 96 - 50 = 934 px wide and 934 / 1.65 = 566 px tall after
     * truncation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        this.getLayoutParams().width = width;
        this.getLayoutParams().height = height;
        int imageSize = width - imageMargin - 50;
        // When the card is too narrow for a positive size, the image params are left as they are.
        if (imageSize > 0 && questionImage != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) questionImage.getLayoutParams();
            params.width = imageSize;
            params.height = (int) (imageSize / 1.65);
            questionImage.setLayoutParams(params);
            requestLayout();
        }
    }

    /**
     * pos is not read. A null model returns before any view or listener changes, so the card keeps
     * its previous binding.
     */
    public void setMatchUser(final UserMatchModel model, int pos) {
        if (model == null) {
            return;
        }
        LogUtils.d("setMatchUser", model.uid);
        // cardType 1 is the user card; any other value shows the question layout with the head
        // image and description.
        if (model.cardType == 1) {
            // The animation is set to repeat forever here, but playback only starts in resetViews.
            giftLottie.setAnimation("lottie/giftShake/data.json");
            giftLottie.setImageAssetsFolder("lottie/giftShake/images");
            giftLottie.setRepeatCount(LottieDrawable.INFINITE);
            userLayout.setVisibility(VISIBLE);
            questionLayout.setVisibility(GONE);
            // Goes on when the context is not an Activity, or is an Activity not yet destroyed,
            // because Glide rejects requests made with a destroyed Activity.
            if (!(getContext() instanceof Activity) || getContext() instanceof Activity && !AndroidUtils.isActivityDestroyed((Activity) getContext())) {
                // Images load only while attached. Text and click listeners are still bound below.
                if (attached) {
                    Glide.with(getContext())
                            .load(model.getHeadImageUrl())
                            .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(ResourceUtils.dp2px(getContext(), 8f)))))
                            .thumbnail(getThumbnail())
                            .into(avatar);
                    // A second request for the same URL with no transformations; its result is
                    // kept in headDrawable rather than shown.
                    Glide.with(getContext()).load(model.getHeadImageUrl()).thumbnail(getThumbnail()).into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            applyResource((Drawable) resource, transition);
                        }

                        public void applyResource(Drawable resource, Transition<? super Drawable> transition) {
                            headDrawable = resource;
                        }
                    });
                }
            }

            if (!StringUtils.isEmpty(model.userName)) {
                nameText.setText(model.userName);
                nameText.setVisibility(VISIBLE);
            } else {
                nameText.setVisibility(GONE);
            }

            // subType 0 is the plain style; any other value turns on the gradient name, both VIP
            // tags and the shimmer on the info block.
            boolean isPlainType = model.subType == 0;
            if (isPlainType) {
                nameText.setUseGradient(false);
                vipTag.setVisibility(GONE);
                userInfoLayout.stopShimmer();
                vipTagText.setVisibility(GONE);
            } else {
                nameText.setUseGradient(true);
                vipTag.setVisibility(VISIBLE);
                vipTagText.setVisibility(VISIBLE);
                userInfoLayout.startShimmer();
            }

            // likeState 2 shows the super-like badge. Its width is known only after layout, so the
            // name width cap is set in a posted runnable, leaving 40dp (plain) or 64dp (other)
            // beside the badge. Without the badge the cap is the card width less 32dp or 56dp.
            if (model.likeState == 2) {
                superLikeLayout.setVisibility(VISIBLE);
                superLikeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setMaxWidth(getWidth()
                                - superLikeLayout.getWidth()
                                - ResourceUtils.dp2px(getContext(), isPlainType ? 40f : 64f));
                    }
                });
            } else {
                nameText.setMaxWidth(getWidth()
                        - ResourceUtils.dp2px(getContext(), isPlainType ? 32f : 56f));
                superLikeLayout.setVisibility(GONE);
            }

            // gender 1 and 2 pick the male and female icons and backgrounds; any other value gets
            // the unknown icon on gray. Every branch shows the icon.
            switch (model.gender) {
                case 1:
                    genderIcon.setVisibility(VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_gender_male_translate);
                    genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_blue);
                    break;
                case 2:
                    genderIcon.setVisibility(VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_gender_female_translate);
                    genderAgeLayout.setBackgroundResource(R.drawable.sc_shape_gradient_with_corner_24);
                    break;
                default:
                    genderIcon.setVisibility(VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_unkown);
                    genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_gray);
                    break;
            }

            // Long.MIN_VALUE marks an absent birth time and hides the age. Otherwise the time is
            // formatted to a day string and parsed back, which drops the time of day, using the
            // default time zone.
            if (model.birthTime != Long.MIN_VALUE) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String birthString = format.format(model.birthTime);
                try {
                    Calendar cal = Calendar.getInstance();
                    int currentYear = cal.get(Calendar.YEAR);
                    java.util.Date birthDate = format.parse(birthString);
                    // Date.getYear counts from 1900, and Date.getMonth is zero-based like
                    // Calendar.MONTH, so the month comparisons below line up.
                    int realBrithdayYear = birthDate.getYear() + 1900;
                    // One year is taken off while this year's birthday is still ahead.
                    int age = currentYear - realBrithdayYear;
                    // Example: with 30 between the two years, birth month index 5 and current
                    // month index 2, the age shown is 29; in the same month, a current day below
                    // the birth day also gives 29.
                    if (cal.get(Calendar.MONTH) < birthDate.getMonth()
                            || cal.get(Calendar.MONTH) == birthDate.getMonth()
                            && cal.get(Calendar.DAY_OF_MONTH) < birthDate.getDate()) {
                        age--;
                    }
                    ageText.setVisibility(VISIBLE);
                    ageText.setText(String.format("%s", age));
                } catch (ParseException e) {
                    // A failed parse hides the age but leaves the gender icon and its layout in
                    // place.
                    e.printStackTrace();
                    ageText.setVisibility(GONE);
                }
            } else {
                ageText.setVisibility(GONE);
            }

            // The badge row is hidden only when both the icon and the age are hidden.
            if (genderIcon.getVisibility() == VISIBLE || ageText.getVisibility() == VISIBLE) {
                genderAgeLayout.setVisibility(VISIBLE);
            } else {
                genderAgeLayout.setVisibility(GONE);
            }

            // Online users get the distance, then " | " only if the distance is not empty, then
            // the online label and three spaces. The color and size spans run from the label's
            // first occurrence to the end, and the last space is replaced by a CoinImageSpan
            // showing the green dot. For a distance of 850 the text starts "850 m | ".
            if (model.online) {
                String distanceText = buildDistanceText(model);
                StringBuilder text = new StringBuilder(distanceText);
                if (text.length() > 0) {
                    text.append(" | ");
                }
                text.append(getContext().getString(R.string.sc_text_online) + "   ");
                final SpannableString spanString = new SpannableString(text);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#7ED321")), text.indexOf(getContext().getString(R.string.sc_text_online))
                        , text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new AbsoluteSizeSpan(ResourceUtils.dp2px(getContext(), 10f)), text.indexOf(getContext().getString(R.string.sc_text_online))
                        , text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new CoinImageSpan(getContext().getResources().getDrawable(R.drawable.background_green_round)), spanString.length() - 1
                        , spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.distanceText.setText(spanString);
                this.distanceText.setVisibility(VISIBLE);
            } else {
                // Offline users get the distance, then the last-active text, joined by ", " when
                // both exist. A negative afterLastActTime or an empty formatted string leaves only
                // the distance, and an empty result hides the line.
                String distanceText = buildDistanceText(model);
                StringBuilder text = new StringBuilder(distanceText);
                if (model.afterLastActTime >= 0) {
                    String lastActiveText = ChatHelper.formatActiveTime(getContext(), model.afterLastActTime);
                    if (!StringUtils.isEmpty(lastActiveText)) {
                        if (TextUtils.isEmpty(text)) {
                            text.append(lastActiveText);
                        } else {
                            text.append(", ").append(lastActiveText);
                        }
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    this.distanceText.setText(text);
                    this.distanceText.setVisibility(VISIBLE);
                } else {
                    this.distanceText.setVisibility(GONE);
                }
            }

            // The count badge shows only for more than one head image; clearing the text here is
            // what keeps resetViews from showing the badge again.
            if (model.headImgNum > 1) {
                imageCountText.setText(String.format("%s", model.headImgNum));
                imageCountLayout.setVisibility(VISIBLE);
            } else {
                imageCountText.setText("");
                imageCountLayout.setVisibility(GONE);
            }

        } else {
            userLayout.setVisibility(GONE);
            questionLayout.setVisibility(VISIBLE);
            if (attached) {
                // The placeholder shows while the question image loads, and stays if the card is
                // not attached.
                Glide.with(getContext()).load(model.getHeadImageUrl()).apply(new RequestOptions().placeholder(R.drawable.placehold_image_720)).into(questionImage);
            }
            questionDescText.setText(model.description);
        }

        // Each bind replaces the button listeners, which capture this model. The action codes
        // passed to onItemClick are 1 like, 2 dislike, 3 super like and 4 gift.
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(model, 1);
                }
            }
        });
        dislikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(model, 2);
                }
            }
        });
        superLikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(model, 3);
                }
            }
        });
        giftLottie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning gift shake off in config keeps resetViews from replaying the animation
                // on later cards; this card's animation is paused and rewound to frame 0.
                ChallengeConfig.disableGiftShake(getContext());
                giftLottie.pauseAnimation();
                giftLottie.setProgress(0);

                if (clickListener != null) {
                    clickListener.onItemClick(model, 4);
                }
            }
        });
    }

    /**
     * A distance of -1 means none and yields an empty string. Below 1000 the value is printed as
     * whole meters; otherwise it is divided by 1000 to one decimal, so 850 gives "850 m" and 2500
     * gives "2.5 km". String.format uses the default locale, so the decimal separator can differ.
     */
    public String buildDistanceText(UserMatchModel model) {
        StringBuilder disText = new StringBuilder();
        if (model.distance != -1) {
            final String distanceText;
            if (model.distance < 1000) {
                distanceText = String.format("%d m", model.distance);
            } else {
                distanceText = String.format("%.1f km", model.distance / 1000d);
            }
            if (TextUtils.isEmpty(disText)) {
                disText.append(distanceText);
            } else {
                disText.append(", ").append(distanceText);
            }
        }
        return disText.toString();
    }

    /**
     * The placeholder drawable with the same center crop and 8dp corners as the avatar, shown as
     * the thumbnail while a head image loads.
     */
    private RequestBuilder<Drawable> getThumbnail() {
        return Glide.with(getContext()).load(R.drawable.placehold_image_720).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(ResourceUtils.dp2px(getContext(), 8f)))));
    }


    /**
     * Negative dx drives the dislike overlay and positive dx the like overlay, each only past 0.1
     * in size; smaller moves force that overlay to 0. For example, dx -0.05 hides the dislike
     * overlay and dx -0.3 sets it to alpha. Only the overlay on dx's side changes, and dx exactly
     * 0 calls resetViews.
     */
    public void updateSwipeAlpha(float dx, float alpha) {
        if (dx < 0) {
            if (dx > -0.1) {
                dislikeIcon.setAlpha(0);
            } else {
                dislikeIcon.setAlpha(alpha);
            }
        } else if (dx > 0) {
            if (dx < 0.1) {
                likeIcon.setAlpha(0);
            } else {
                likeIcon.setAlpha(alpha);
            }
        } else {
            resetViews();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Hides both overlays, shows the distance line again, shows the count badge only if it still
     * has text, and restarts the gift animation only while gift shake is enabled in config.
     */
    public void resetViews() {
        dislikeIcon.setAlpha(0.0f);
        likeIcon.setAlpha(0.0f);
        distanceText.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(imageCountText.getText())) {
            imageCountLayout.setVisibility(VISIBLE);
        }
        if (ChallengeConfig.isGiftShakeEnabled(getContext())) {
            giftLottie.playAnimation();
        }
    }

    /**
     * The counter starts at 2, one per faded view, so resetViews runs once, after both animators
     * end. Android also calls onAnimationEnd after a cancel, so a cancelled fade still counts.
     */
    public void playDismissAnimation() {
        fadeOutViews(new Animator.AnimatorListener() {
            int pendingCount = 2;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pendingCount--;
                if (pendingCount == 0) {
                    resetViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }, dislikeIcon, likeIcon);
    }

    /**
     * Animates each view's alpha from its current value to 0 over 200 ms. All views share one
     * listener, so the listener gets one end call per view.
     */
    private void fadeOutViews(Animator.AnimatorListener listener, View... animatedViews) {
        for (View animatedView : animatedViews) {
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(animatedView,
                    PropertyValuesHolder.ofFloat("alpha", animatedView.getAlpha(), 0.0f)).setDuration(200);
            animator.addListener(listener);
            animator.start();
        }
    }

    /**
     * INVISIBLE keeps the row's space, so the card's layout does not shift.
     */
    public void hideButtons() {
        bottomButtons.setVisibility(INVISIBLE);
    }

    public void showButtons() {
        bottomButtons.setVisibility(VISIBLE);
    }

    /**
     * Only the latest listener is kept; passing null silences the buttons.
     */
    public void setClickListener(MatchViewNew.SwipeListener swipeListener) {
        this.clickListener = swipeListener;
    }
}
