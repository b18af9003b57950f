/*
 * Base fragment that shows one user's profile. It inflates the profile layout, binds a
 * UserBaseInfo into a MatcherProfileView and wires the back, right-action, share and gift buttons.
 * Showing and hiding follow a template: onCreateView and un-hiding call onProfileShown, while
 * onBackClick and a head image tap call onProfileHidden. Subclasses override both to animate, and
 * they set isShowing and isHiding so that onBackClick consumes presses during an animation.
 * Sharing loads the first head image once, saves it as a JPEG and caches the path, and
 * refreshProfile clears that cache. A gift result adds the rewards received to the user's total
 * and redraws the charm views.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.userprofile.view.BaseProfileView;
import com.cydelor.challenge.userprofile.view.MatcherProfileView;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.glide.ImageLoader;
import com.cydelor.challenge.user.UserBaseInfo;

/**
 * A {@link Fragment} subclass to show user profile.
 */
public class MatcherProfileFragment extends Fragment
        implements BaseProfileView.OnHeadImageClickListener {

    /**
     * Read by nearly every method. refreshProfile, gift clicks, openChat and sharing do nothing
     * while it is null.
     */
    public UserBaseInfo userInfo;
    public MatcherProfileView profileView;
    protected View rootView;
    protected TextView titleView;
    protected ImageView shareButton;
    protected View topBarView;
    protected View toolbarView;
    /**
     * Used by the base and subclass hide steps. In the base onProfileHidden it must be non-null.
     */
    protected FragmentManager fragmentManager;

    protected boolean isLoaded = false;

    /**
     * Set by subclass animation listeners. While either flag is true, onBackClick returns true and
     * starts nothing.
     */
    protected boolean isShowing = false;
    protected boolean isHiding = false;

    /**
     * Path of the saved share image. Null or empty means the next share must load and save the
     * first head image again.
     */
    protected String shareImagePath;

    private View onlineStateView;
    /**
     * Compared with known source strings to choose the share tracking label; the chat variant also
     * uses it to decide whether to check chat.
     */
    protected String fromSource;

    protected UserImageListener imageListener;
    protected GiftSelectionListener giftSelectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // a container.
        rootView = inflater.inflate(R.layout.fragment_match_profile, null);
        profileView = rootView.findViewById(R.id.mpv_match_profile);
        profileView.setBannerCycle(true);
        profileView.setOnHeadImageClickListener(this);
        toolbarView = rootView.findViewById(R.id.inc_toolbar);
        // This must run before the share listener is set, because findViews is what assigns
        // shareButton.
        findViews();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        profileView.setOnGiftClickListener(new BaseProfileView.OnGiftClickListener() {
            @Override
            public void onGiftClick() {
                // The tap is ignored while no user is bound. When a user is bound, the gift
                // selector result returns through onActivityResult.
                if (userInfo != null) {
                    if (giftSelectionListener != null) {
                        giftSelectionListener.onGiftSelected();
                    }
                    ShareHelper.trackEvent("social_homepage_gift_click", "from", "swipe");
                    // 10000 is the request code handled in onActivityResult
                    GiftSelectorActivity.startFromFragment(MatcherProfileFragment.this,
                            userInfo.uid, userInfo.userName, userInfo.getHeadImageUrl(0),
                            1,
                            10000);
                }
            }
        });
        // Binds the user only if one was set before the views existed. onProfileShown is called
        // last, after every base view is assigned.
        if (userInfo != null) {
            refreshProfile();
        }

        onProfileShown();
        return rootView;
    }

    private void findViews() {
        onlineStateView = rootView.findViewById(R.id.view_online_state);
        topBarView = rootView.findViewById(R.id.rl_topbar);
        titleView = rootView.findViewById(R.id.tv_title_bar_center);
        shareButton = rootView.findViewById(R.id.iv_title_bar_share);
        // The right and left title buttons go through the overridable onRightActionClick and
        // onBackClick.
        rootView.findViewById(R.id.iv_title_bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightActionClick();
            }
        });

        rootView.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void refreshProfile() {
        // Skipped until both the user and the view exist, and also once the fragment is detached.
        if (userInfo != null && profileView != null && !isDetached()) {
            profileView.setUserInfo(userInfo);
            profileView.refresh();
            if (!StringUtils.isEmpty(userInfo.userName)) {
                titleView.setText(userInfo.userName + "");
            } else {
                // An empty user name clears the title instead of leaving the previous user's name.
                titleView.setText("");
            }
            // Drops the cached share image so that the next share saves the newly bound user's
            // picture.
            shareImagePath = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible is handled here; hiding goes through onProfileHidden.
        if (!hidden) {
            onProfileShown();
        }
    }

    /**
     * Returns whether the back press was consumed. It returns true during an animation or when a
     * hide starts. It returns false when the fragment is not added or is already hidden, so the
     * caller can handle the press.
     */
    public boolean onBackClick() {
        if (isHiding || isShowing) {
            return true;
        }

        boolean handled = false;
        if (isAdded() && !isHidden()) {
            // Scrolls to the top, starts the hide and then stops the image banner's auto scroll.
            profileView.scrollView.smoothScrollTo(0, 0);
            onProfileHidden();
            profileView.stopAutoScroll();
            handled = true;
        }
        return handled;
    }

    /**
     * 在Profile被显示出来时被调用。
     */
    protected void onProfileShown() {
    }

    /**
     * Hides immediately with no animation. Subclasses override this to animate first and then
     * hide.
     */
    protected void onProfileHidden() {
        fragmentManager.beginTransaction()
                .hide(this)
                .commitAllowingStateLoss();
    }

    @Override
    public void onHeadImageClick(int currentIndex) {
        // Tapping a head image closes the profile just as the back button does.
        onBackClick();
    }

    @Override
    public void onHeadImageSelected(int index) {
    }

    protected void onRightActionClick() {

    }

    /**
     * Shows the report dialog for the user's uid, but only while the activity is alive.
     */
    protected void openChat() {
        if (userInfo != null && getActivity() != null && !getActivity().isFinishing()) {

            Dialogs.showReportDialog(getActivity(), userInfo.uid);
        }
    }

    public void onShareClick() {
        if (getActivity() == null) {
            return;
        }

        // On API 21 and later it checks read and then write storage access. If either check
        // returns false, the method returns without sharing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUtils.checkAndRequestPermission(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    101)) {
                return;
            }
            if (!AppUtils.checkAndRequestPermission(getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    101)) {
                return;
            }
        }

        // Home maps to "home_in_share" and rank to "rank_in_share". Any other non-empty source
        // maps to "chat_in_share", and an empty source logs nothing.
        if (!TextUtils.isEmpty(fromSource)) {
            String from;
            if ("show_matcher_profile_from_home".equals(fromSource)) {
                from = "home_in_share";
            } else if ("show_matcher_profile_from_rank".equals(fromSource)) {
                from = "rank_in_share";
            } else {
                from = "chat_in_share";
            }
            ShareHelper.trackEvent("social_homepage_person_click", "from", from);
        }

        // On the first share, head image 0 is downloaded, saved and its path stored. A second tap
        // skips straight to sharing that path.
        if (TextUtils.isEmpty(shareImagePath)) {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
                final Dialog loadingDialog = Dialogs.createLoadingDialog(getActivity());
                loadingDialog.show();
                ImageLoader.with(getContext())
                        .load(userInfo.getHeadImageUrl(0))
                        .setListener(new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, String url) {
                                // The loading dialog is dismissed on both success and failure, and
                                // a failed load leaves the path empty.
                                shareImagePath = ImageFileHelper.saveJpeg(bitmap);
                                ShareHelper.shareProfileImage(getContext(), shareImagePath);
                                Dialogs.dismissSafely(loadingDialog);
                            }

                            @Override
                            public void onLoadFailed() {
                                Dialogs.dismissSafely(loadingDialog);
                            }
                        }).start();
            }
        } else {
            ShareHelper.shareProfileImage(getContext(), shareImagePath);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 matches the request code used when the gift selector was launched. A missing
        // receiveRewards extra counts as 0.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            int receiveRewards = data.getIntExtra("receiveRewards", 0);
            if (userInfo != null) {
                // For example, a total of 5 plus 3 received shows 8. The charm views are hidden
                // only while the total is 0.
                userInfo.receiveRewards += receiveRewards;
                profileView.charmValue.setText("" + userInfo.receiveRewards);
                profileView.charmLayout.setVisibility(userInfo.receiveRewards == 0 ? View.GONE : View.VISIBLE);
                profileView.bottomCharmView.setVisibility(userInfo.receiveRewards == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    public interface UserImageListener {
        void onUserImageReady(String uid, String imageUrl);
    }

    public interface GiftSelectionListener {
        void onGiftSelected();
    }
}
