/*
 * Displays one user's profile card with photo, name, VIP styling, gender, age, location,
 * education, work and hometown, plus a send-gift prompt that names the user. setUserInfo is the
 * entry point: it builds a minimal UserBaseInfo from a MatchUser, paints what is known, then, when
 * the network is available, asks UserInfoRepository for base and profile data in two separate
 * requests. Each reply updates the shared userBaseInfo or userProfileInfo field and repaints
 * through refreshViews, the single place that maps those fields onto the child views. Taps on
 * cardImage are passed to the registered OnItemClickListener.
 */
package com.cydelor.challenge.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.UserInfoRepository;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.DisplayUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class GiftProfileCard extends RelativeLayout {

    /**
     * The user currently shown. It is replaced by setUserInfo and by a matching base-info reply,
     * and the reply callbacks read it to decide whether a reply still belongs to this card.
     */
    private UserBaseInfo userBaseInfo;
    /**
     * Null until a profile reply arrives for the current uid. While it is null, refreshViews
     * leaves the education and work rows as they are.
     */
    private UserProfileInfo userProfileInfo;

    private ImageView profilePhoto;
    /**
     * This is the only child view with a click handler, and its clicks reach itemClickListener
     * with position 0.
     */
    public ImageView cardImage;
    private TextView sendGiftTips;
    /**
     * Wraps the name. Its shimmer runs only while the user has a non-zero subType.
     */
    private ShimmerLayout nameShimmer;
    private GradientColorTextView nameText;
    private ImageView vipIcon;
    private ImageView genderIcon;
    private TextView ageText;
    private View locationLayout;
    private ImageView locationIcon;
    private TextView locationText;
    private LinearLayout educationLayout;
    private TextView educationText;
    private LinearLayout workLayout;
    private TextView workText;

    private LinearLayout hometownLayout;

    private TextView hometownText;

    private OnItemClickListener itemClickListener;
    private Context context;

    public GiftProfileCard(Context context) {
        this(context, null);
    }

    public GiftProfileCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftProfileCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates with attachToRoot true so the layout's views become children of this card.
        // initViews must come after this so findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.sc_layout_gift_profile, this, true);

        initViews();

        cardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a click arrive before setOnItemClickListener is called, or
                // after it is given null, without failing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, 0);
                }
            }
        });
    }

    /**
     * Must run after inflation in the constructor, because every later method assumes these fields
     * are non-null.
     */
    private void initViews() {
        profilePhoto = findViewById(R.id.iv_profile_photo);
        cardImage = findViewById(R.id.iv_profile_card);
        sendGiftTips = findViewById(R.id.tv_send_gift_tips);
        nameShimmer = findViewById(R.id.ll_profile_name);
        nameText = findViewById(R.id.tv_profile_name);
        vipIcon = findViewById(R.id.iv_profile_vip_icon);
        TextView distanceText = findViewById(R.id.tv_profile_distance);
        TextView distanceUnitText = findViewById(R.id.tv_profile_distance_unit);
        View separatorLine = findViewById(R.id.view_profile_gender_separator_line);
        genderIcon = findViewById(R.id.iv_profile_gender);
        ageText = findViewById(R.id.tv_profile_age);
        locationLayout = findViewById(R.id.ll_profile_location);
        locationIcon = findViewById(R.id.iv_profile_location_icon);
        locationText = findViewById(R.id.tv_profile_location);
        TextView superLikeText = findViewById(R.id.tv_profile_super_like);
        educationLayout = findViewById(R.id.ll_profile_education);
        educationText = findViewById(R.id.tv_profile_education);
        workLayout = findViewById(R.id.ll_profile_work);
        workText = findViewById(R.id.tv_profile_work);
        hometownLayout = findViewById(R.id.ll_profile_hometown);
        hometownText = findViewById(R.id.tv_profile_hometown);
    }

    /**
     * Rebuilds the child views from userBaseInfo and userProfileInfo, and returns without changes
     * when no user has been set. It runs once from setUserInfo and again after each successful
     * fetch, so each branch sets both the shown and the hidden state rather than relying on the
     * freshly inflated layout.
     */
    private void refreshViews() {
        if (userBaseInfo == null) {
            return;
        }

        // The photo loads only when isActivityValid returns false. For an Activity context that
        // means ActivityUtils.isActivityDestroyed reported false, and for any other context the
        // load always runs.
        if (!isActivityValid()) {
            // The photo is centre-cropped and then given 4 dp rounded corners. The placeholder
            // from getThumbnail uses the same transform, so the two match while the real image
            // loads.
            Glide.with(context).load(userBaseInfo.firstImage)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dp2px(context, 4.0f)))))
                    .thumbnail(getThumbnail())
                    .into(profilePhoto);
        }

        if (!TextUtils.isEmpty(userBaseInfo.userName)) {
            nameText.setText(userBaseInfo.userName);
        } else {
            nameText.setText("");
        }

        sendGiftTips.setText(String.format(context.getString(R.string.snap_chat_discover_rank_send), userBaseInfo.userName));

        // A non-zero subType shows the VIP icon, starts the shimmer and turns on the gradient text
        // colour. Zero reverses all three.
        if (userBaseInfo.subType != 0) {
            vipIcon.setVisibility(VISIBLE);
            nameShimmer.startShimmerAnimation();
            nameText.setUseGradient(true);
        } else {
            vipIcon.setVisibility(GONE);
            nameShimmer.stopShimmerAnimation();
            nameText.setUseGradient(false);
        }

        // Gender 1 and 2 pick the male and female icons. Every other value, including 0, shows the
        // unknown icon, so the icon is visible in all cases.
        switch (userBaseInfo.gender) {
            case 1:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.sc_icon_profile_male);
                break;
            case 2:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.sc_icon_profile_female);
                break;
            default:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_unkown);
                break;
        }

        // Long.MIN_VALUE marks a missing birth time. Otherwise the number returned by
        // ActivityUtils.daysSinceMillis is shown as text, and a result of 0 also hides the field.
        if (userBaseInfo.birthTime != Long.MIN_VALUE) {
            int ageStr = ActivityUtils.daysSinceMillis(userBaseInfo.birthTime);
            if (ageStr == 0) {
                ageText.setVisibility(GONE);
            } else {
                ageText.setVisibility(VISIBLE);
                ageText.setText(String.valueOf(ageStr));
            }
        } else {
            ageText.setVisibility(GONE);
        }

        // All three location views are toggled together, so an empty or null location leaves no
        // icon behind.
        if (!TextUtils.isEmpty(userBaseInfo.location)) {
            locationLayout.setVisibility(VISIBLE);
            locationIcon.setVisibility(VISIBLE);
            locationText.setVisibility(VISIBLE);
            locationText.setText(userBaseInfo.location);
        } else {
            locationLayout.setVisibility(GONE);
            locationIcon.setVisibility(GONE);
            locationText.setVisibility(GONE);
        }
        // This block is skipped while userProfileInfo is null. That is why setUserInfo hides the
        // education and work rows itself before the profile arrives.
        if (userProfileInfo != null) {
            // Only the first entry of each list is shown. An empty list or a blank school or
            // employer name hides the row and clears its text.
            if (userProfileInfo.educations != null && userProfileInfo.educations.size() > 0 && !TextUtils.isEmpty(userProfileInfo.educations.get(0).school)) {
                educationLayout.setVisibility(VISIBLE);
                educationText.setText(userProfileInfo.educations.get(0).school);
            } else {
                educationLayout.setVisibility(GONE);
                educationText.setText("");

            }
            if (userProfileInfo.works != null && userProfileInfo.works.size() > 0 && !TextUtils.isEmpty(userProfileInfo.works.get(0).employer)) {
                workLayout.setVisibility(VISIBLE);
                workText.setText(userProfileInfo.works.get(0).employer);
            } else {
                workLayout.setVisibility(GONE);
                workText.setText("");
            }
        }
        if (!TextUtils.isEmpty(userBaseInfo.hometown)) {
            hometownLayout.setVisibility(VISIBLE);
            hometownText.setText(userBaseInfo.hometown);
        } else {
            hometownLayout.setVisibility(GONE);
            hometownText.setText("");
        }

    }

    /**
     * Returns the result of ActivityUtils.isActivityDestroyed for an Activity context and false
     * for any other context. refreshViews loads the photo only when this returns false.
     */
    private boolean isActivityValid() {
        if (context instanceof Activity) {
            return ActivityUtils.isActivityDestroyed((Activity) context);
        } else {
            return false;
        }
    }

    /**
     * Captures the uid at call time and sends two independent requests. They may complete in
     * either order, and each one repaints on its own.
     */
    private void fetchUserInfo() {
        final String userId = userBaseInfo.uid;

        UserInfoRepository.fetchBaseInfo(userId, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onSuccess(UserBaseInfo baseInfo, UserProfileInfo profileInfo) {
                // Drops the reply if the card has since been given a different user, so a slow
                // reply for an earlier uid cannot overwrite the current one.
                if (userBaseInfo == null || !TextUtils.equals(userId, userBaseInfo.uid)) {
                    return;
                }
                // A null baseInfo keeps the existing data but still repaints.
                if (baseInfo != null) {
                    userBaseInfo = baseInfo;
                }
                refreshViews();
            }

            // Failures are ignored, and the card keeps whatever it last showed.
            @Override
            public void onFailure(int code, String msg) {

            }
        });

        UserInfoRepository.fetchProfile(userId, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onSuccess(UserBaseInfo baseInfo, UserProfileInfo profileInfo) {
                if (userBaseInfo == null || !TextUtils.equals(userId, userBaseInfo.uid)) {
                    return;
                }
                // Only the profile part of this reply is used; any base info it carries is
                // ignored.
                if (profileInfo != null) {
                    userProfileInfo = profileInfo;
                }
                refreshViews();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private RequestBuilder<Drawable> getThumbnail() {
        return Glide.with(getContext()).load(R.drawable.sc_image_default_place_hold_432).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dp2px(getContext(), 4.0f)))));
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only uid and userName are copied from matchUser, so gender, location, photo and the other
     * fields are not set here until the base-info reply arrives. Clearing userProfileInfo and
     * hiding the education and work rows stops the previous user's rows from staying on screen.
     * Without network no request is made, and the card keeps this partial view.
     */
    public void setUserInfo(MatchUser matchUser) {
        userBaseInfo = new UserBaseInfo();
        userBaseInfo.uid = matchUser.uid;
        userBaseInfo.userName = matchUser.userName;
        userProfileInfo = null;
        educationLayout.setVisibility(GONE);
        workLayout.setVisibility(GONE);
        refreshViews();
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchUserInfo();
        }
    }

    /**
     * Click callback; this card always passes 0 as the position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
