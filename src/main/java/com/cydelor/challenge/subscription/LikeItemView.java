/*
 * Card view showing one matched user. Every constructor inflates the layout and looks up the child
 * views once, and setMatchUser then fills the photo, name, gender badge, age and VIP marker from a
 * UserMatchModel. The photo loads through Glide with center-crop and rounded corners, and a local
 * placeholder with the same transform shows while the URL loads. The gender icon and age text
 * share one container, whose visibility follows theirs. Because lookup happens only at
 * construction, setMatchUser can be called again to bind another user.
 */
package com.cydelor.challenge.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.transformations.RoundedCornersTransformation;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;

public class LikeItemView extends FrameLayout {

    ImageView userImage;
    ImageView likeIcon;
    TextView userNameText;
    LinearLayout genderAgeLayout;
    ImageView vipTagIcon;

    ImageView genderIcon;
    TextView ageText;
    private int cornerRadius;

    public LikeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public LikeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LikeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * attachToRoot is true, so the inflated children become children of this FrameLayout and the
     * findViewById calls below search them.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.layout_like_user_view, this, true);

        userImage = findViewById(R.id.iv_user_image);
        likeIcon = findViewById(R.id.iv_like);
        userNameText = findViewById(R.id.tv_user_name);
        genderAgeLayout = findViewById(R.id.ll_gender_and_age);
        genderIcon = findViewById(R.id.iv_user_info_gender);
        ageText = findViewById(R.id.iv_user_info_age);
        vipTagIcon = findViewById(R.id.iv_vip_tag_in_like_list);
        // 4dp is converted to pixels once and shared by the photo and placeholder transforms, so
        // both have the same corners.
        cornerRadius = DisplayUtils.dp2px(context, 4.0F);
    }

    /**
     * The placeholder gets the same crop and corner radius as the real photo, so the image keeps
     * its shape when Glide swaps the thumbnail for the loaded photo.
     */
    private RequestBuilder<Drawable> getThumbnail() {
        RequestBuilder<Drawable> thumbnail = Glide
                .with(getContext())
                .load(R.drawable.sc_image_default_place_hold_432)
                .apply(RequestOptions.bitmapTransform(
                        new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(
                                cornerRadius, 0,
                                RoundedCornersTransformation.CornerType.ALL))));
        return thumbnail;
    }

    public void setMatchUser(UserMatchModel match) {
        // A null model returns early and leaves the views showing whatever was bound before.
        if (match ==null){
            return;
        }

        Glide.with(getContext())
                .load(match.getHeadImageUrl())
                .apply(new RequestOptions()
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(
                                cornerRadius,
                                0, RoundedCornersTransformation.CornerType.ALL))))
                .thumbnail(getThumbnail())
                .into(userImage);

        // A null or empty name hides the text view instead of leaving a blank line.
        if (!StringUtils.isEmpty(match.userName)) {
            userNameText.setText(match.userName);
            userNameText.setVisibility(VISIBLE);
        } else {
            userNameText.setVisibility(GONE);
        }

        // 1 = male, 2 = female, anything else = unknown
        switch (match.gender) {
            case 1:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_gender_male_translate);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_blue);
                break;
            case 2:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_gender_female_translate);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_red);
                break;
            default:
                // The unknown case still shows an icon, with its own gray background.
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_unkown);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_gray);
                break;
        }

        // A birthTime of Long.MIN_VALUE with no positive mAge means there is no age to show.
        if (match.birthTime == Long.MIN_VALUE && match.mAge <= 0) {
            ageText.setVisibility(GONE);
        } else {
            // If the value derived from birthTime is 0 or less and mAge is positive, mAge is shown
            // instead; if both are non-positive, the age text is hidden.
            int age = ActivityUtils.daysSinceMillis(match.birthTime);
            if (age <= 0 && match.mAge > 0) {
                age = match.mAge;
            }
            if (age <= 0) {
                ageText.setVisibility(GONE);
            } else {
                ageText.setVisibility(VISIBLE);
                ageText.setText(String.format("%s", age));
            }
        }

        // The shared badge container is hidden only when both the icon and the age are hidden.
        if (genderIcon.getVisibility() == VISIBLE || ageText.getVisibility() == VISIBLE) {
            genderAgeLayout.setVisibility(View.VISIBLE);
        } else {
            genderAgeLayout.setVisibility(View.GONE);
        }

        // A subType of 0 clears the name's selected state and hides the VIP tag. Any other value
        // selects the name view, which can switch selector-based styling, and shows the tag.
        if (match.subType == 0) {
            userNameText.setSelected(false);
            vipTagIcon.setVisibility(GONE);
        } else {
            userNameText.setSelected(true);
            vipTagIcon.setVisibility(VISIBLE);
        }


    }

    /**
     * Callback carrying a position, a direction value and the clicked view; nothing in this class
     * invokes it.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos, int dir, View view);
    }
}
