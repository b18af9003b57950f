/*
 * A base profile screen that inflates one shared layout, looks up its child views and renders a
 * user profile into them. Callers supply data through setUserProfileInfo or setUserInfo, then call
 * bindData, refreshIfAlive or refresh. bindGallery fills the head-image pager from the base info.
 * With cycling on, it starts a self-reposting runnable that turns pages until stopAutoScroll.
 * Subclasses extend findViews and bindData. Both binding and the charm click read userProfileInfo,
 * so it must be set before either runs.
 */
package com.cydelor.challenge.userprofile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.gift.GiftReceivedListActivity;
import com.cydelor.challenge.push.im.emoji.ViewListPagerAdapter;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.widget.TabIndicator;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProfileView extends LinearLayout {
    public ProfileScrollView scrollView;
    public View userInfoLayout;
    public ImageView shareImage;
    public View charmLayout;
    public TextView charmValue;
    public ImageView charmArrow;
    private TextView descriptionView;
    private View educationsLayout;
    private TextView educationsView;
    private View jobLayout;
    private TextView jobView;
    private View hometownLayout;
    private TextView hometownView;
    public TextView hobbiesTitle;
    public TextView interestsTitle;
    public HobbiesContainerLayout hobbiesLayout;
    public InterestsLayout interestsLayout;
    public View viewPagerContainer;
    public ViewPager headImagePager;
    public TabIndicator indexIndicator;
    public View defaultHeadImageLayout;
    public View giftLottieView;
    public View bottomCharmView;
    private OnHeadImageClickListener onHeadImageClickListener;

    protected UserProfileInfo userProfileInfo;
    protected UserBaseInfo userInfo;
    private boolean bannerCycle;
    /**
     * Delay before the first automatic page turn and between later ones.
     */
    private static final long BANNER_CYCLE_MS = 3000;
    /**
     * Turns to the next page with wrap-around: with 3 pages and page 2 showing, (2 + 1) % 3 gives
     * page 0. It reposts itself even with 0 or 1 pages, so the loop keeps running until
     * stopAutoScroll removes it.
     */
    private final Runnable nextHeadImage = new Runnable() {
        @Override
        public void run() {
            int count = headImagePager.getAdapter() == null ? 0 : headImagePager.getAdapter().getCount();
            if (count > 1) {
                headImagePager.setCurrentItem((headImagePager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, BANNER_CYCLE_MS);
        }
    };

    public BaseProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before findViews, and findViews before initListeners, because the
        // listeners attach to the views found. These overridable methods run inside this
        // constructor, before any subclass field initializers.
        inflate(context, R.layout.view_user_profile, this);
        findViews();
        initListeners();
    }

    protected void initListeners() {
        // Keeps the index indicator in step with the pager on every page change, whether swiped or
        // automatic. It also forwards the new position to the head-image listener when one is set.
        headImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexIndicator.setIndex(position);
                if (onHeadImageClickListener != null) {
                    onHeadImageClickListener.onHeadImageSelected(position);
                }
            }
        });
        charmLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid "systemUser" opens no gift list, so the click does nothing; bindData
                // also hides the arrow for that uid.
                if ("systemUser".equals(userProfileInfo.uid)) {
                    return;
                }
                ChallengeLauncher
                    .trackEventWithParams(
                        "chat_home_menu_user_click",
                        "from",
                        "charm");

                GiftReceivedListActivity.ActivityBundleInfo info =
                        new GiftReceivedListActivity.ActivityBundleInfo();
                info.uid = userProfileInfo.uid;
                // Opens the gift list for the uid of the profile currently bound.
                ActivityNavigator.startActivity(getContext(), GiftReceivedListActivity.class, info);
            }
        });
    }

    protected void findViews() {
        scrollView = findViewById(R.id.sv_scroll);
        userInfoLayout = findViewById(R.id.ll_profile_user_info);
        shareImage = findViewById(R.id.iv_share_profile);
        TextView superLikeBtn = findViewById(R.id.tv_profile_super_like);
        charmLayout = findViewById(R.id.ll_profile_charm);
        charmValue = findViewById(R.id.tv_profile_charm_value);
        charmArrow = findViewById(R.id.iv_charm_arrow);
        TextView descriptionTitle = findViewById(R.id.tv_profile_description_title);
        descriptionView = findViewById(R.id.tv_profile_description);
        educationsLayout = findViewById(R.id.ll_profile_educations);
        educationsView = findViewById(R.id.tv_profile_educations);
        jobLayout = findViewById(R.id.ll_profile_job);
        jobView = findViewById(R.id.tv_profile_job);
        hometownLayout = findViewById(R.id.ll_profile_hometown);
        hometownView = findViewById(R.id.tv_profile_hometown);
        hobbiesTitle = findViewById(R.id.tv_profile_hobbies_title);
        hobbiesLayout = findViewById(R.id.view_profile_hobbies_layout);
        interestsTitle = findViewById(R.id.tv_profile_interest_title);
        interestsLayout = findViewById(R.id.view_profile_interest_layout);
        viewPagerContainer = findViewById(R.id.fl_profile_view_pager_container);
        headImagePager = findViewById(R.id.vp_profile_head_image);
        indexIndicator = findViewById(R.id.ti_profile_head_image_index);
        defaultHeadImageLayout = findViewById(R.id.fl_profile_default_head_image);
        giftLottieView = findViewById(R.id.tv_profile_gift);
        bottomCharmView = findViewById(R.id.v_profile_bottom_charm);
    }

    /**
     * Taps on the pager report the current page index. The tap handler reads the field rather than
     * the argument, so a later call redirects it.
     */
    public void setOnHeadImageClickListener(OnHeadImageClickListener listener) {
        onHeadImageClickListener = listener;
        headImagePager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadImageClickListener.onHeadImageClick(getCurrentHeadImageIndex());
            }
        });
    }

    public void setOnGiftClickListener(final OnGiftClickListener listener) {
        giftLottieView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGiftClick();
            }
        });
    }

    public interface OnHeadImageClickListener {
        void onHeadImageClick(int currentIndex);

        void onHeadImageSelected(int index);
    }

    public interface OnGiftClickListener {
        void onGiftClick();
    }

    public int getCurrentHeadImageIndex() {
        return headImagePager.getCurrentItem();
    }

    @SuppressLint("DefaultLocale")
    public void bindData() {
        // Writes the profile into its rows. The education, job and hometown rows hide when their
        // value is empty and have their text cleared, so a reused view keeps nothing from an
        // earlier profile.
        if ("systemUser".equals(userProfileInfo.uid)) {
            charmArrow.setVisibility(GONE);
        } else {
            charmArrow.setVisibility(VISIBLE);
        }
        // The charm row shows only for a nonzero count: 0 hides it, and 12 shows "12".
        charmLayout.setVisibility(userProfileInfo.receiveRewards == 0 ? GONE : VISIBLE);
        charmValue.setText(String.valueOf(userProfileInfo.receiveRewards));

        // A blank description, including whitespace only such as "  ", falls back to the default
        // description string.
        if (!TextUtils.isEmpty(userProfileInfo.description) && !TextUtils
            .isEmpty(userProfileInfo.description.trim())) {
            descriptionView.setText(userProfileInfo.description);
        } else {
            descriptionView.setText(
                getContext().getResources().getString(R.string.user_profile_default_description));
        }
        List<UserProfileInfo.Education> educations = userProfileInfo.educations;
        // Only the first education entry is shown, and only when its school is non-empty.
        if (educations != null && educations.size() > 0 && !TextUtils
            .isEmpty(userProfileInfo.educations.get(0).school)) {
            educationsLayout.setVisibility(VISIBLE);
            educationsView.setText(userProfileInfo.educations.get(0).school);
        } else {
            educationsLayout.setVisibility(GONE);
            educationsView.setText("");
        }
        List<UserProfileInfo.Work> works = userProfileInfo.works;
        // Work follows the same rule, using the first entry's employer.
        if (works != null && works.size() > 0 && !TextUtils
                .isEmpty(userProfileInfo.works.get(0).employer)) {
            jobLayout.setVisibility(VISIBLE);
            jobView.setText(userProfileInfo.works.get(0).employer);
        } else {
            jobLayout.setVisibility(GONE);
            jobView.setText("");
        }
        if (!TextUtils.isEmpty(userProfileInfo.hometown)) {
            hometownLayout.setVisibility(VISIBLE);
            hometownView.setText(userProfileInfo.hometown);
        } else {
            hometownLayout.setVisibility(GONE);
            hometownView.setText("");
        }
    }

    public void refreshIfAlive() {
        // A finishing Activity gets no rebind. A context that is not an Activity always binds.
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            return;
        }
        bindData();
    }

    public void setUserProfileInfo(UserProfileInfo userProfileInfo) {
        this.userProfileInfo = userProfileInfo;
    }

    /**
     * Shows a user from the base info: the rows take uid, description, hometown and the charm
     * value from it.
     */
    public void setUserInfo(UserBaseInfo userInfo) {
        this.userInfo = userInfo;
        UserProfileInfo profile = new UserProfileInfo();
        profile.uid = userInfo.uid;
        profile.description = userInfo.description;
        profile.hometown = userInfo.hometown;
        profile.receiveRewards = userInfo.receiveRewards;
        // Going through setUserProfileInfo lets subclass overrides, such as the self check in
        // ProfileDetailView, run for this profile too. It replaces any profile set earlier.
        setUserProfileInfo(profile);
    }

    /**
     * Rebinds the text rows, skipped for a finishing Activity, and then always rebuilds the
     * gallery. It needs setUserInfo to have been called first, because bindGallery reads userInfo.
     */
    public void refresh() {
        refreshIfAlive();
        bindGallery();
    }

    /** One page per head image of the user; with none, the default head image shows. */
    public void bindGallery() {
        List<View> pages = new ArrayList<>();
        List<String> images = userInfo.getHeadImageList();
        if (images != null) {
            for (String url : images) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(url).into(page);
                pages.add(page);
            }
        }
        // A new adapter is built on each bind. Indicator size and default-image visibility follow
        // the page count: no images gives an indicator of size 0 and shows the default layout.
        headImagePager.setAdapter(new ViewListPagerAdapter(pages));
        indexIndicator.setSize(pages.size());
        defaultHeadImageLayout.setVisibility(pages.isEmpty() ? VISIBLE : GONE);
        // Removing any pending turn before posting keeps repeated binds from stacking several
        // runnables.
        stopAutoScroll();
        if (bannerCycle) {
            postDelayed(nextHeadImage, BANNER_CYCLE_MS);
        }
    }

    /** With cycling on, the head images turn every three seconds once bound. */
    public void setBannerCycle(boolean bannerCycle) {
        // The flag is read only in bindGallery, so it takes effect on the next bind.
        this.bannerCycle = bannerCycle;
    }

    /**
     * Cancels the pending page turn. Without this call the runnable keeps reposting itself.
     */
    public void stopAutoScroll() {
        removeCallbacks(nextHeadImage);
    }
}
