/*
 * Shows another user's profile with like, dislike and super-like actions, a share action and a
 * report/unmatch menu. readIntent fills userInfo and source from the launch intent before
 * super.onCreate. initViews wires one shared onClick handler and a scroll listener that fades the
 * title bar in, and initData binds the profile view. Back, like, dislike, super-like and unmatch
 * all leave through exitWithResult and the overridden finish, which plays the exit animation.
 */
package com.cydelor.challenge.userprofile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.bean.ViewInfo;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.userprofile.view.MatcherProfileView;
import com.cydelor.challenge.userprofile.view.ProfileScrollView;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.widget.ViewFlipAnimation;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private String source;
    // base info
    private ImageView leftButton;
    private TextView superLikeText;
    public MatcherProfileView profileView; // render show profile
    protected View toolbar;
    private ImageView shareButton, moreButton;
    private View likeButton, dislikeButton; // like dislike
    private FrameLayout superLikeLayout;
    private ViewFlipAnimation superLikeAnimator;
    // data
    private UserBaseInfo userInfo;
    private boolean needEnterAnim;
    // share
    private String shareImagePath;
    private View titleBar;

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_user_profile);
        ActivityUtils.enableStatusBarTransparent(this);
    }

    @Override
    protected void initData() {
        bindProfileData();
        // update view
        if (toolbar.getVisibility() == View.VISIBLE) {
            // With the action toolbar visible, the info layout gets 16 dp of side padding and 100
            // dp of bottom padding, converted to pixels for this display.
            profileView.userInfoLayout.setPadding(
                    DisplayUtils.dpToPx(this, 16f),
                    0,
                    DisplayUtils.dpToPx(this, 16f),
                    DisplayUtils.dpToPx(this, 100f));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base setup so that userInfo and source exist before any view setup reads
        // them.
        readIntent();
        super.onCreate(savedInstanceState);
    }

    private void readIntent() {
        source = getIntent().getStringExtra("source");
        // The fields below are written onto a separate object for the viewed user.
        userInfo = new UserBaseInfo();
        userInfo.uid = getIntent().getStringExtra("user_id");
        userInfo.userName = getIntent().getStringExtra("user_name");
        userInfo.firstImage = getIntent().getStringExtra("user_head_image");
        needEnterAnim = getIntent().getBooleanExtra("need_enter_anim", false);
        getIntent().getBooleanExtra("image_stat", false);
        getIntent().getIntExtra("image_index", 0);
        // When an enter animation is requested, the default transition is suppressed; otherwise
        // the dialog enter animation plays, matched by the exit animation in finish.
        if (needEnterAnim) {
            ViewInfo viewInfo = (ViewInfo) getIntent().getSerializableExtra("view_info_extra");
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.anim_dialog_enter, 0);
        }

        // The uid "systemUser" is handled specially: it logs a show event here, hides the more
        // button, and takes the useSystemUser path when loading.
        if ("systemUser".equals(userInfo.uid)) {
            ChallengeLauncher.trackEventName("social_chat_list_sweetie_profile_show");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.ll_title_bar);
        // mutate gives this view its own drawable state, so zeroing the alpha leaves other views
        // using the same background untouched. The bar starts fully transparent and is faded in by
        // scrolling.
        titleBar.getBackground().mutate().setAlpha(0);
        if (isKitKatOrLater()) {
            applyStatusBarPadding(titleBar);
        }
        leftButton = findViewById(R.id.iv_title_bar_left);
        TextView centerTextView = findViewById(R.id.tv_title_bar_center);
        centerTextView.setVisibility(View.GONE);

        shareButton = findViewById(R.id.iv_title_bar_share);
        moreButton = findViewById(R.id.iv_title_bar_right);
        profileView = findViewById(R.id.view_match_profile);
        toolbar = findViewById(R.id.inc_toolbar);
        likeButton = findViewById(R.id.iv_like);
        dislikeButton = findViewById(R.id.iv_dislike);
        superLikeLayout = findViewById(R.id.fl_super_like);
        View superLikeIcon = findViewById(R.id.iv_super_like);
        superLikeText = findViewById(R.id.tv_super_like_bg);

        // set drawable
        leftButton.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white);
        moreButton.setImageResource(R.drawable.sc_selector_title_bar_icon_more_white);
        if ("systemUser".equals(userInfo.uid)) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        // init animation
        superLikeAnimator = new ViewFlipAnimation();
        // The flip alternates between the super-like icon and the count text, and repeats until
        // onClick cancels it.
        superLikeAnimator.setRepeatCount(Animation.INFINITE);
        superLikeAnimator.setViews(superLikeIcon, superLikeText);

        // The title-bar share button stays hidden; sharing is reached through
        // profileView.shareImage, which uses the same handler.
        shareButton.setVisibility(View.GONE);

        // deal with super like number
        int superLikeCount =
                UserManager.getInstance().defaultInitResult.superLikeNum;
        updateSuperLikeCount(superLikeCount);

        // deal with like, dislike, superLike
        isWindowTranslucent();

        loadProfileForUser();
    }

    private void isWindowTranslucent() {
        leftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        profileView.shareImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        superLikeLayout.setOnClickListener(this);
        // Title bar opacity follows scroll distance: alpha is |y| divided by the bar height,
        // capped at 1. For example, with a 150 px bar, a y of 75 gives 0.5, and any y from 150 up
        // gives 1.
        profileView.scrollView.setOnScrollListener(new ProfileScrollView.OnScrollListener() {
            @Override
            public void onScroll(int x, int y) {
                // If the bar height is 0, a nonzero y divides to Infinity and is capped at 1. A y
                // of 0 gives NaN, which fails the >= 1 test in updateTitleBarAlpha and casts to
                // alpha 0.
                float alpha = Math.min(1.0f, Math.abs(y) * 1.0f / titleBar.getHeight());
                updateTitleBarAlpha(alpha);
            }
        });
    }

    private void updateTitleBarAlpha(float alpha) {
        // Only a fully opaque bar switches to the dark icons and the compat status bar call (API
        // 23 and up). Any lower alpha keeps the white icons and a transparent status bar.
        if (alpha >= 1.0f) {
            leftButton.setImageResource(R.drawable.sc_selector_title_bar_icon_back);
            moreButton.setImageResource(R.drawable.sc_selector_title_bar_icon_more);
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityUtils.enableStatusBarTransparentCompat(this);
            }
        } else {
            leftButton.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white);
            moreButton.setImageResource(R.drawable.sc_selector_title_bar_icon_more_white);
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityUtils.enableStatusBarTransparent(this);
            }
        }
        // The background alpha is alpha times 255, truncated; 0.5 gives 127.
        titleBar.getBackground().mutate().setAlpha((int) (alpha * 255));
    }

    private void loadProfileForUser() {
        // Without a network connection, loading is skipped entirely.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if ("systemUser".equals(userInfo.uid)) {
                useSystemUser();
            } else {
                reserved();
            }
        }
    }


    private void bindProfileData() {
        // The profile view receives a new, empty UserProfileInfo; userInfo only decides whether
        // this runs.
        if (userInfo != null) {
            if (null != profileView) {
                profileView.setUserProfileInfo(new UserProfileInfo());
                profileView.refreshIfAlive();
            }
        }
    }

    private void useSystemUser() {
        userInfo.uid = "systemUser";
        if (UserManager.getInstance().getFriend(userInfo.uid) == null) {
        }
    }

    /**
     * Back, like, dislike, super-like and unmatch all end here, and the overridden finish then
     * adds the exit animation.
     */
    private void exitWithResult(int code) {
        finish();
    }

    public void setupWindow() {
        // The menu is flagged as the puzzle-game page only when the screen was opened from chat.
        // Report passes the viewed uid, and unmatch leaves the screen.
        boolean isPuzzleGamePage = "show_matcher_profile_from_chat".equals(source);

        DialogHelper.showChatMatchPageMenu(this, new DialogHelper.MatchMenuListener() {
            @Override
            public void onReport() {
                DialogHelper.showReportDialog(UserProfileActivity.this, userInfo.uid, 1);
            }

            @Override
            public void onUnmatch() {
                exitWithResult(4);
            }

            @Override
            public void onRemoveAllMessages() {
            }
        }, isPuzzleGamePage,
                false, 60);
    }


    public void resetScreenOrientation() {
        // The click is logged first. On Lollipop and later, a missing storage permission is
        // requested with code 101, and this tap ends there.
        ChallengeLauncher.trackEventWithParams("chat_share_click", "from", "others");
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            boolean hasPermission =
                    PackageUtils.requestPermission(
                            UserProfileActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            101);
            if (!hasPermission) {
                return;
            }
        }

        // A non-empty source picks the event's "from" value: home gives home_in_share, rank gives
        // rank_in_share, and any other value gives chat_in_share. An empty source logs nothing.
        if (!TextUtils.isEmpty(source)) {
            String from;
            if ("show_matcher_profile_from_home".equals(source)) {
                from = "home_in_share";
            } else if ("show_matcher_profile_from_rank".equals(source)) {
                from = "rank_in_share";
            } else {
                from = "chat_in_share";
            }

            ChallengeLauncher.trackEventWithParams("social_homepage_person_click", "from", from);
        }

        // Without a saved image, the first profile image is downloaded behind a progress dialog,
        // saved as JPEG, shared, and its path cached for later taps. A failed load only closes the
        // dialog, and an empty image URL does nothing.
        if (TextUtils.isEmpty(shareImagePath)) {

            if (null != userInfo && !TextUtils.isEmpty(userInfo.firstImage)) {
                Dialog dialog = DialogHelper.createCustomDialog(UserProfileActivity.this);
                dialog.show();
                GlideBitmapLoader loader = GlideBitmapLoader.create(UserProfileActivity.this);
                loader.setUrl(userInfo.firstImage);
                loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                    @Override
                    public void onResourceReady(final Bitmap resource, String signature) {
                        shareImagePath =
                                ImageFileHelper.saveJpeg(
                                        resource);
                        ChallengeLauncher.shareOtherProfile(
                                UserProfileActivity.this, shareImagePath);
                        DialogHelper.dismissDialog(dialog);
                    }

                    @Override
                    public void onLoadFailed() {
                        DialogHelper.dismissDialog(dialog);
                    }
                });
                loader.load();
            }
        } else {
            ChallengeLauncher.shareOtherProfile(UserProfileActivity.this, shareImagePath);
        }
    }

    /**
     * Turned off here; initViews pads the title bar for the status bar itself on KitKat and later.
     */
    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish, so it replaces the default close
        // transition and pairs with the enter animation chosen in readIntent.
        super.finish();
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    /**
     * Does nothing until superLikeAnimator exists. It rereads the count from UserManager and shows
     * it; a positive count starts flip 0, otherwise mode 1 starts flip 1 and any other mode starts
     * no flip. For example, a count of 0 with mode 0, as passed from initViews when the stored
     * count is 0, shows "0" with no flip.
     */
    public void updateSuperLikeCount(int mode) {
        // show super count number
        if (superLikeAnimator != null) {
            int superLikeCount = UserManager.getInstance().defaultInitResult.superLikeNum;

            superLikeText.setText(String.format("%s", superLikeCount));
            // update superlike state
            superLikeText.setVisibility(View.VISIBLE);
            if (superLikeCount > 0) {
                superLikeAnimator.startFlip(0);
            } else if (mode == 1) {
                superLikeAnimator.startFlip(1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes through the same exit path as the action buttons.
        exitWithResult(-1);
    }

    @Override
    public void onClick(View v) {

        // One handler serves every clickable view, dispatched by view id. Super-like cancels the
        // repeating flip animation before leaving.
        int viewId = v.getId();
        if (viewId == R.id.iv_title_bar_left) {
            onBackPressed();
        } else if (viewId == R.id.iv_title_bar_share || viewId == R.id.iv_share_profile) {
            resetScreenOrientation();
        } else if (viewId == R.id.iv_title_bar_right) {
            setupWindow();
        } else if (viewId == R.id.iv_dislike) {
            exitWithResult(2);
        } else if (viewId == R.id.iv_like) {
            exitWithResult(1);
        } else if (viewId == R.id.fl_super_like) {
            superLikeAnimator.cancel();
            exitWithResult(3);
        }
    }

    private void reserved() {
    }
}
