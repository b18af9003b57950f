/*
 * Drives an abstract swipe-matching screen. It switches among loading, radar-search, empty,
 * network-error and hidden-card panels, and shows randomly chosen tip dialogs that record
 * analytics and open profile, settings or help screens. Incoming matches go into a queue and are
 * shown as dialogs one at a time. A shared matchDialogShowing flag holds back the next dialog
 * until both avatars load or the current one is dismissed. initView must run after rootView is set
 * and before the panel methods. Loading and actions go through the presenter, and onActivityResult
 * routes returning screens back into refreshMatches or profile completion.
 */
package com.cydelor.challenge.card;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.setting.FeedbackActivity;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.CountdownManager;
import com.cydelor.challenge.util.CountdownTimer;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MatchCardFragment extends BaseFragment implements CountdownManager.CountdownListener {

    /**
     * onActivityResult branches on these three codes. MATCH_ACTIVITY_REQ_CODE is passed to the
     * filter screen by openFilterSettings. CHANGE_HEAD_IMAGE_REQ_CODE is shared by the photo
     * editor and the gender/birthday editor.
     */
    private static final int MATCH_ACTIVITY_REQ_CODE = 1;
    private static final int CHANGE_HEAD_IMAGE_REQ_CODE = 2;
    private static final int FEEDBACK_REQ_CODE = 103;

    public FrameLayout animationContainer;
    public FrameLayout radarLayout;
    public ImageView radarImage;
    public ImageView radarLargeImage;
    public CircleImageView userAvatar;
    /**
     * enqueueMatch inserts at index 0 and showNextMatch takes index 0, so the most recently added
     * match is shown first. The copy-on-write list allows callbacks to add while a dialog chain is
     * removing.
     */
    public List<UserMatchModel> matchQueue = new CopyOnWriteArrayList<>();
    public MatchResultCallback resultCallback;
    public UserBaseInfo userInfo;
    public View rootView;
    public RelativeLayout findingLayout;
    public LinearLayout loadingLayout;
    public View noUserLayout;
    public ImageView emptyIcon;
    public TextView hideCardAccountText;
    public LinearLayout networkErrorLayout;
    public TextView networkRetryText;
    public TextView emptyFeedbackText;
    public TextView emptyTryWinkText;
    public View hideCardLayout;
    /**
     * Package-private and not assigned in this class. It must be set before refreshMatches,
     * startSearch or the super-like dialog's OK button run, because each dereferences it.
     */
    SwipePresenter presenter;
    public Dialog loadingDialog;
    public ObjectAnimator rewindAnimator;
    public ObjectAnimator radarAnimator;
    /**
     * These counters are not incremented here. onDestroy reads them and hands them to UserManager
     * for saving.
     */
    public int likeCount = 0;
    public int dislikeCount = 0;
    public int superLikeCount = 0;
    public int rewindCount = 0;
    public int matchCount = 0;
    public boolean searchEnabled = true;
    /**
     * refreshUserInfo assigns the string returned by ChatUtils.getTodayDateString, so this field
     * holds that value rather than a place.
     */
    public String location = "";
    /**
     * Guard that keeps match dialogs serial. showNextMatch sets it before starting the avatar
     * loads. It is cleared on dismiss, on the first load failure, on a show exception, or when the
     * activity is gone at completion.
     */
    public boolean matchDialogShowing = false;
    /**
     * Incremented for every match taken off the queue, even if its dialog later fails to appear.
     */
    public int matchDialogsShown = 0;
    /**
     * Holds the outcome of the last showEmptyState check and picks which empty-state layout is
     * shown.
     */
    public boolean noMatchAvailable = false;
    /**
     * When true, the next slide-originated like or dislike report is dropped and the flag is
     * cleared. Click reports neither check nor clear it.
     */
    public boolean skipNextSlideEvent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Binds every panel field from rootView, creates the loading dialog and wires the retry,
     * feedback and search buttons. The radar and avatar views are looked up inside
     * animationContainer rather than rootView. Calling any show method before this would
     * dereference unbound fields.
     */
    public void initView() {
        animationContainer = rootView.findViewById(R.id.rl_background_animation);
        radarLayout = animationContainer.findViewById(R.id.fl_background_radar);
        userAvatar = animationContainer.findViewById(R.id.riv_user_image);
        radarImage = animationContainer.findViewById(R.id.iv_radar);
        radarLargeImage = animationContainer.findViewById(R.id.iv_radar_large);

        findingLayout = rootView.findViewById(R.id.rl_finding);

        loadingLayout = rootView.findViewById(R.id.ll_loading);

        noUserLayout = rootView.findViewById(R.id.rl_background_no_user);
        emptyIcon = rootView.findViewById(R.id.iv_match_empty_icon_tips);
        emptyFeedbackText = rootView.findViewById(R.id.tv_empty_feedback);
        emptyTryWinkText = rootView.findViewById(R.id.tv_empty_try_wink);
        networkErrorLayout = rootView.findViewById(R.id.ll_network_error);
        networkRetryText = rootView.findViewById(R.id.tv_network_error_retry);

        hideCardLayout = rootView.findViewById(R.id.layout_match_hide_card);
        hideCardAccountText = rootView.findViewById(R.id.tv_hide_card_enable_account);

        TextView txtGolds = rootView.findViewById(R.id.tv_gold_qty);
        loadingDialog = DialogHelper.createCustomDialog(activity);

        // A true result from checkNetworkAndToast ends the tap with no other change. Otherwise the
        // error panel is hidden and matches are reloaded.
        networkRetryText.setOnClickListener(view -> {
            if (ChatUtils.checkNetworkAndToast(activity)) {
                return;
            }
            networkErrorLayout.setVisibility(View.GONE);
            refreshMatches();
        });
        // Opened for a result: a RESULT_OK return under FEEDBACK_REQ_CODE makes onActivityResult
        // call refreshMatches.
        emptyFeedbackText.setOnClickListener(view -> {
            ChallengeLauncher.trackEventWithParams("swipe_page_feedback_click", "click", "feedback");
            Intent feedbackIntent = new Intent(activity, FeedbackActivity.class);
            startActivityForResult(feedbackIntent, FEEDBACK_REQ_CODE);
        });
        emptyTryWinkText.setOnClickListener(view -> {
            ChallengeLauncher.trackEventWithParams("swipe_page_feedback_click", "click", "trymore");
            openFilterSettings();
        });
        // showEmptyState enables this icon only in its no-match branch, so tap-to-reload works
        // only there.
        emptyIcon.setOnClickListener(view -> {
            if (ChatUtils.checkNetworkAndToast(activity)) {
                return;
            }
            refreshMatches();
        });
        // Hands off to startSearch, which checks the network, shows the loading dialog and asks
        // the presenter to hide the profile.
        hideCardAccountText.setOnClickListener(view -> startSearch());
    }

    /**
     * Returns early while rootView is null. Otherwise it starts the spinner and shows only the
     * loading panel among loading, finding and empty. The network-error and hide-card panels keep
     * their current visibility.
     */
    public void showLoadingState() {
        if (rootView == null) {
            return;
        }
        ImageView loadingImage = rootView.findViewById(R.id.iv_loading);
        ViewAnimations.startRotation(loadingImage);
        loadingLayout.setVisibility(View.VISIBLE);
        findingLayout.setVisibility(View.GONE);
        noUserLayout.setVisibility(View.GONE);
    }

    public void showRadarState() {
        noUserLayout.setVisibility(View.GONE);
        animationContainer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        findingLayout.setVisibility(View.VISIBLE);
        // The radar border and images switch between the VIP and normal drawables on every call,
        // so a change in VIP status appears the next time the radar is shown.
        if (UserManager.getInstance().getCurrentUser().isVipUser()) {
            userAvatar.setBorderColor(ContextCompat.getColor(activity, R.color.sc_vip_radar_border_color));
            radarImage.setImageResource(R.drawable.sc_image_background_radar_vip);
            radarLargeImage.setImageResource(R.drawable.sc_image_background_radar_vip_big);
        } else {
            userAvatar.setBorderColor(ContextCompat.getColor(activity, R.color.background_white));
            radarImage.setImageResource(R.drawable.sc_image_background_radar);
            radarLargeImage.setImageResource(R.drawable.sc_image_background_radar_big);
        }
        // The avatar comes from userInfo.headImg, loaded asynchronously at the 100x100 scale. With
        // no user or an empty URL, the default drawable is set at once.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.headImg)) {
            GlideBitmapLoader create = GlideBitmapLoader.create(activity);
            create.setScale(BitmapServerUtil.Scale.C_100_100);
            create.setUrl(userInfo.headImg);
            create.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    CircleImageView circleImageView = userAvatar;
                    // The bitmap arrives later, so both the view and the bitmap are null-checked.
                    // A failed load leaves whatever image the view already had.
                    if (circleImageView != null && bitmap != null) {
                        circleImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                }
            });
            create.load();
        } else {
            userAvatar.setImageResource(R.drawable.model_boy);
        }

        // The radar animation starts whether or not the avatar load has finished.
        ViewAnimations.startLoading(radarLayout);
    }

    /**
     * Showing the card hides the network-error, empty and finding panels. Hiding it touches only
     * the card, so the other panels keep their state.
     */
    public void setHideCardVisible(boolean flag) {
        if (flag) {
            hideCardLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.GONE);
            findingLayout.setVisibility(View.GONE);
        } else {
            hideCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Discards its argument. Because the class is abstract and the method is not final, a subclass
     * may override it.
     */
    public void setPopupDismissListener(PopupWindow.OnDismissListener onDismissListener) {
    }

    /**
     * Packs activityInfo as a Serializable under the key "Activity_Info" and starts the screen
     * from the given activity. The result therefore arrives at that activity's onActivityResult,
     * not at this fragment's request-code branches.
     */
    public void startActivityWithInfo(Activity activity, Class<?> activityClass,
                                      BaseActivityInfo activityInfo, int requestCode) {
        Intent intent = new Intent(activity, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", activityInfo);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Chooses between two empty layouts. With no current user, noMatchAvailable is forced true.
     * Otherwise the saved filter settings go through isGenderFilterActive. For example,
     * showMeGender 2 for a gender-1 user with ages 13 to 55 and distance 100 gives true, which
     * leads to the feedback layout. The same settings with maxDistance 50 give false, which leads
     * to the widen-your-settings layout.
     */
    public void showEmptyState(boolean withAction) {
        if (isActivityGone()) return;
        TextView noUserTextView = noUserLayout.findViewById(R.id.tv_no_both_data_notify);
        TextView tryAgainTextView = noUserLayout.findViewById(R.id.tv_empty_retry);
        if (UserManager.getInstance().getCurrentUser() == null) {
            noMatchAvailable = true;
        } else {
            UserSettingRespond.UserSettingConfig userSettingConfig = ChallengeConfig.getUserSettingConfig(activity);
            int minAge = userSettingConfig.minAge;
            int maxAge = userSettingConfig.maxAge;
            noMatchAvailable = isGenderFilterActive(userSettingConfig.showMeGender, minAge, maxAge, userSettingConfig.maxDistance);
        }
        // The lite-app check also selects the feedback layout, whatever the filter result. Within
        // that layout, withAction only changes the headline text.
        if (noMatchAvailable || PackageInfo.isSnapLiteApp()) {
            if (withAction) {
                noUserTextView.setText(DisplayUtils.getString(activity, R.string.sc_text_main_no_one_try_again));
            } else {
                noUserTextView.setText(DisplayUtils.getString(activity, R.string.sc_text_main_oh_wrong));
            }
            emptyIcon.setImageResource(R.drawable.sc_icon_match_empty);
            emptyIcon.setEnabled(true);
            ChallengeLauncher.trackEventName("swipe_page_feedback_show");
            emptyFeedbackText.setVisibility(View.VISIBLE);
            emptyTryWinkText.setVisibility(View.VISIBLE);
            // The retry text is still set while hidden, so its label is ready if another path
            // makes the view visible.
            tryAgainTextView.setVisibility(View.GONE);
            tryAgainTextView.setText(activity.getString(R.string.sc_button_swipe_page_retry));
        } else {
            // Here the icon is disabled, so tapping it does nothing. The visible button invites
            // the user to widen the settings.
            emptyIcon.setImageResource(R.drawable.sc_icon_match_empty);
            emptyIcon.setEnabled(false);
            emptyFeedbackText.setVisibility(View.GONE);
            emptyTryWinkText.setVisibility(View.GONE);
            noUserTextView.setText(DisplayUtils.getString(activity, R.string.sc_text_main_no_one_expand));
            tryAgainTextView.setVisibility(View.VISIBLE);
            tryAgainTextView.setText(activity.getString(R.string.sc_text_main_no_one_expand_button_setting));
        }
        // Bound in both branches. It opens settings through the hosting activity with request code
        // 6, which this fragment's onActivityResult does not handle.
        tryAgainTextView.setOnClickListener(v ->
                startActivityWithInfo(activity, SettingActivity.class, new BaseActivityInfo(), 6));
    }

    /**
     * Takes the head of the queue and loads two avatars, the match's and the user's, into one
     * shared callback. The dialog appears only after both arrive. Returns at once when the queue
     * is empty or a dialog is pending, leaving items queued for the dismiss listener.
     */
    private void showNextMatch() {
        if (CollectionUtils.isEmpty(matchQueue)) {
            return;
        }
        if (matchDialogShowing) {
            return;
        }
        matchDialogsShown++;
        // Reading and removing are separate calls on the copy-on-write list. The model taken here
        // is the one the callback closes over.
        final UserMatchModel userMatchModel = matchQueue.get(0);
        matchQueue.remove(0);

        GlideBitmapLoader.LoadCallback callback = new GlideBitmapLoader.LoadCallback() {
            Bitmap matchBitmap, userBitmap;
            // One count per loader. Both loaders share this callback object, so the delivered URL
            // decides which bitmap field a result fills.
            int pendingCount = 2; // wait for all the resources
            boolean failed;

            @Override
            public void onResourceReady(Bitmap resource, String url) {
                pendingCount--;
                // For example, match URL A and user URL B. If B arrives first, userBitmap is set,
                // the count drops to 1 and the callback returns. When A arrives, matchBitmap is
                // set, the count reaches 0 and the dialog is shown. If both URLs are equal, each
                // arrival fills both fields.
                if (url.equals(userMatchModel.getHeadImageUrl())) {
                    matchBitmap = resource;
                }
                if (url.equals(userInfo.headImg)) {
                    userBitmap = resource;
                }
                // An early arrival returns without showing anything and keeps the guard held until
                // the second arrival. A finishing activity releases the guard.
                if (pendingCount != 0) {
                    return;
                }
                if (isActivityGone()) {
                    matchDialogShowing = false;
                    return;
                }
                // Any exception while building or showing the dialog releases the guard without
                // pulling the next match. The rest of the queue waits for the next enqueueMatch.
                try {
                    Dialog dialog = DialogHelper.showMatchSuccessDialog(activity, userMatchModel, matchBitmap, userBitmap, R.string.dialog_match_success_keep_swiping);
                    dialog.setCancelable(true);
                    dialog.show();
                    matchDialogShowing = true;
                    // The dismiss listener chains to the next queued match, so the queue drains
                    // one dialog per dismissal.
                    dialog.setOnDismissListener(dialogInterface -> {
                        matchDialogShowing = false;
                        ChallengeLauncher.trackEventName("social_match_dialog_cancel_click");
                        showNextMatch();
                    });
                } catch (Exception ignored) {
                    matchDialogShowing = false;
                }
            }

            @Override
            public void onLoadFailed() {
                // Only the first failure of this match releases the guard and pulls the next one.
                if (failed) {
                    return;
                }
                failed = true;
                matchDialogShowing = false;
                showNextMatch();
            }
        };

        // This check comes after the dequeue. On a destroyed activity, the popped match is dropped
        // and nothing is loaded.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // The guard is raised before either load starts, so an enqueueMatch arriving during
        // loading only adds to the queue.
        matchDialogShowing = true;
        GlideBitmapLoader matchLoader = GlideBitmapLoader.create(activity);
        matchLoader.setUrl(userMatchModel.getHeadImageUrl());
        matchLoader.setCallback(callback);
        matchLoader.load();
        GlideBitmapLoader userLoader = GlideBitmapLoader.create(activity);
        userLoader.setUrl(userInfo.headImg);
        userLoader.setCallback(callback);
        userLoader.load();
    }

    /**
     * The filter screen returns under MATCH_ACTIVITY_REQ_CODE. On RESULT_OK, onActivityResult
     * reloads the user and either starts profile completion or refreshes.
     */
    protected void openFilterSettings() {
        ChallengeNavigator.openPlaylandRequest(activity, MATCH_ACTIVITY_REQ_CODE, 3);
    }

    /**
     * Casting Math.random()*2 to int gives 0 or 1. Index 0 replaces the default variant-1 title
     * and content with variant 2, and 1 keeps variant 1. Each variant substitutes a single code
     * point, built with Character.toChars, into its format string. The shown flag is recorded
     * before the dialog appears, and OK opens settings with code 6.
     */
    public void showFindUserTips() {
        if (isActivityGone()) return;
        int index = (int) (Math.random() * 2);

        String title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_find_user_1);
        String content = new String(Character.toChars(0x1F61C));
        content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_find_user_1), content);
        if (index == 0) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_find_user_2);
            String contentParam = new String(Character.toChars(0x1F61C));
            content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_find_user_2), contentParam);
        }

        ChallengeConfig.markSettingDialogShown(activity);
        ChallengeLauncher.trackEventName("chat_setting_dialog_pv");

        DialogHelper.showNormalTipsDialog(
                activity,
                title,
                content,
                R.drawable.sc_tips_dialog_setting,
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_find_user_cancel),
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_find_user_setting),
                (dialog, which) -> ChallengeLauncher.trackEventWithParams("chat_setting_dialog_click", "value", "user_cancel"),
                (dialog, which) -> {
                    ChallengeLauncher.trackEventWithParams("chat_setting_dialog_click", "value", "ok");
                    startActivityWithInfo(activity, SettingActivity.class, new BaseActivityInfo(), 6);
                });
    }

    /**
     * Records the quit dialog as shown before displaying it. Unlike its sibling methods, it
     * resolves strings through the fragment's getString, which requires the fragment to be
     * attached. The first listener opens HelpActivity and tracks "details". The second only tracks
     * "got it".
     */
    public void showQuitTips() {
        if (isActivityGone()) return;

        ChallengeConfig.setHasShownQuitDialog(activity, true);

        String content = new String(Character.toChars(0x2764));
        content = String.format(getString(R.string.sc_dialog_tips_content_quit_1), content);
        ChallengeLauncher.trackEventName("chat_tips_quit_dialog_pv");
        DialogHelper.showNewStyleTipsDialog(
                activity,
                getString(R.string.sc_dialog_tips_title_quit_1),
                content,
                R.drawable.sc_tips_dialog_quit,
                false,
                getString(R.string.sc_dialog_tips_button_quit_see_detail),
                getString(R.string.sc_dialog_tips_button_quit_ok),
                (dialogInterface, i) -> {
                    ActivityNavigator.startActivity(activity, HelpActivity.class, new HelpActivity.ActivityBundleInfo());
                    ChallengeLauncher.trackEventWithParams("chat_tips_quit_dialog_click", "value", "details");
                },
                (dialogInterface, i) -> ChallengeLauncher.trackEventWithParams("chat_tips_quit_dialog_click", "value", "got it"));
    }

    /**
     * Casting Math.random()*3 to int gives 0, 1 or 2. These map to variant 2, variant 3 and the
     * default variant 1. Variants 2 and 3 share the same substituted code point. OK routes into
     * completeProfileFirst, which picks the profile screen to open.
     */
    public void showSupplementTips() {
        if (isActivityGone()) return;
        int index = (int) (Math.random() * 3);

        String title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_1);
        String content = new String(Character.toChars(0x1F604));
        content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_1), content);
        String params = new String(Character.toChars(0x1F618));

        if (index == 0) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_2);
            content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_2), params);
        } else if (index == 1) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_3);
            content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_3), params);
        }
        ChallengeLauncher.trackEventName("chat_supplement_dialog_pv");
        DialogHelper.showNormalTipsDialog(
                activity,
                title,
                content,
                R.drawable.sc_tips_dialog_info,
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_other_info_cancel),
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_other_info),
                (dialog, which) -> ChallengeLauncher.trackEventWithParams("chat_supplement_dialog_click", "value", "user_cancel"),
                (dialog, which) -> {
                    ChallengeLauncher.trackEventWithParams("chat_supplement_dialog_click", "value", "ok");
                    completeProfileFirst();
                });
    }

    /**
     * Same three-way pick: index 0 gives variant 2, 1 gives variant 3 and 2 keeps variant 1. OK
     * opens the photo editor for a result under CHANGE_HEAD_IMAGE_REQ_CODE. On RESULT_OK,
     * onActivityResult refreshes only when a first image exists and the gender is known. The tip
     * is marked shown after the dialog call returns.
     */
    public void showUpdatePhotoTips() {
        if (isActivityGone()) return;

        int index = (int) (Math.random() * 3);
        String title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_1);
        String content = new String(Character.toChars(0x1F601));
        content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_1), content);

        if (index == 0) {
            String param = new String(Character.toChars(0x1F609));
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_2);
            content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_2), param);
        } else if (index == 1) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_3);
            String paramStr = new String(Character.toChars(0x1F601));
            content = String.format(DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_3), paramStr);
        }

        ChallengeLauncher.trackEventName("chat_photo_dialog_pv");
        DialogHelper.showNormalTipsDialog(
                activity,
                title,
                content,
                R.drawable.sc_tips_dialog_avator_reality,
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_update_photos_cancel),
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_update_photos),
                (dialog, which) -> ChallengeLauncher.trackEventWithParams("chat_photo_dialog_pv_click", "value", "user_cancel"),
                (dialog, which) -> {
                    ChallengeLauncher.trackEventWithParams("chat_photo_dialog_pv_click", "value", "ok");
                    Intent intent = new Intent(activity, HeadImageEditActivity.class);
                    startActivityForResult(intent, CHANGE_HEAD_IMAGE_REQ_CODE);
                });
        ChallengeConfig.markUpdatePictureTipShown(activity);
    }

    /**
     * Index 0 selects variant 2, and 1 keeps variant 1. Formatting happens after the choice, so
     * both variants get the same parameter. OK starts rewindAnimator only if one has been
     * assigned. The guidance flag is cleared after the dialog call.
     */
    public void showRewindTips() {
        if (isActivityGone()) return;

        int index = (int) (Math.random() * 2);
        String param = new String(Character.toChars(0x1F60E));
        String title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_use_rewind_1);
        String content = DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_use_rewind_1);

        if (index == 0) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_use_rewind_2);
            content = DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_use_rewind_2);
        }
        String msg = String.format(content, param);

        ChallengeLauncher.trackEventName("chat_tips_rewind_dialog_pv");
        DialogHelper.showNormalTipsDialog(
                activity,
                title,
                msg,
                R.drawable.sc_tips_dialog_rewind,
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_use_rewinds_cancel),
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_use_rewinds_try_now),
                (dialog, which) -> ChallengeLauncher.trackEventWithParams("chat_tips_rewind_dialog_click", "value", "user_cancel"),
                (dialog, which) -> {
                    ChallengeLauncher.trackEventWithParams("chat_tips_rewind_dialog_click", "value", "ok");
                    if (rewindAnimator != null) {
                        rewindAnimator.start();
                    }
                });

        ChallengeConfig.dismissCancelGuidanceDialog(activity);
    }

    /**
     * Three variants are picked as in the other tips. All three format arguments are the same code
     * point, so a template may use up to three placeholders. String.format ignores any extra
     * arguments. OK invokes the caller's listener with a null View, so that listener must not
     * dereference its argument.
     */
    public void showSuperLikeTips(final View.OnClickListener onClickListener) {
        if (isActivityGone()) return;

        int index = (int) (Math.random() * 3);

        String title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_1);
        String text = DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_1);

        if (index == 0) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_2);
            text = DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_2);
        } else if (index == 1) {
            title = DisplayUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_3);
            text = DisplayUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_3);
        }

        String param1 = FormatUtils.codePointToString(0x1F498);
        String param2 = FormatUtils.codePointToString(0x1F498);
        String param3 = FormatUtils.codePointToString(0x1F498);

        String content = String.format(text, param1, param2, param3);

        ChallengeLauncher.trackEventName("chat_tips_super_like_dialog_pv");
        DialogHelper.showNormalTipsDialog(
                activity,
                title,
                content,
                R.drawable.sc_tips_dialog_superlike,
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_use_superlike_cancel),
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_button_use_superlike_try_now),
                (dialog, which) -> ChallengeLauncher.trackEventWithParams("chat_tips_super_like_dialog_click", "value", "user_cancel"),
                (dialog, which) -> {
                    ChallengeLauncher.trackEventWithParams("chat_tips_super_like_dialog_click", "value", "ok");
                    onClickListener.onClick(null);
                });
        ChallengeConfig.dismissSuperLikeGuidanceDialog(activity);
    }

    /**
     * Strings are resolved through the fragment's activity field, while the dialog is hosted in
     * the activity passed in. OK dismisses the dialog and forwards the match to
     * presenter.handleAction with the action value 3.
     */
    public void showSuperLikeMatch(final Activity activity, final UserMatchModel userMatchModel) {
        String param = DisplayUtils.getString(this.activity, R.string.sc_dialog_new_content_superlike);
        String param1 = FormatUtils.codePointToString(0x1F498);
        String param2 = FormatUtils.codePointToString(0x1F498);
        String param3 = FormatUtils.codePointToString(0x1F498);
        String format = String.format(param, param1, param2, param3);

        DialogHelper.showTipsDialogWithIcon(
                activity,
                DisplayUtils.getString(this.activity, R.string.sc_dialog_new_title_superlike),
                format,
                R.drawable.sc_tips_superlike_star,
                null,
                DisplayUtils.getString(this.activity, R.string.text_ok),
                null,
                (dialog, which) -> {
                    dialog.dismiss();
                    presenter.handleAction(userMatchModel, 3, false);
                },
                null,
                0);
    }

    /**
     * Stops both animators, then saves the session counters before super.onDestroy. If the init
     * result exists, baseNum is 100 minus its likeNum. For example, a likeNum of 30 gives 70,
     * which is passed along with likeCount and superLikeCount.
     */
    @Override
    public void onDestroy() {
        if (rewindAnimator != null) {
            rewindAnimator.cancel();
        }
        if (radarAnimator != null) {
            radarAnimator.cancel();
        }
        if (UserManager.getInstance().defaultInitResult != null) {
            int baseNum = 100 - UserManager.getInstance().defaultInitResult.likeNum;
            UserManager.getInstance().addLikeNumbers(baseNum, likeCount, superLikeCount);
        }
        UserManager.getInstance().saveTotalNumbers(dislikeCount, superLikeCount, rewindCount, matchCount);
        if (animationContainer != null) {
            animationContainer.clearAnimation();
        }
        // Only a dialog that is showing is dismissed and cancelled.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
        }

        // Stops location updates, clears the timer's listeners and unregisters this fragment from
        // CountdownManager before the superclass teardown.
        LocationUtils.stopLocation(activity);
        CountdownTimer.getInstance().clearListeners();
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Saved on every stop, before the superclass call.
        UserManager.getInstance().saveInitResult();

        super.onStop();
    }

    /**
     * Reached from the hide-card account button. It aborts when checkNetworkAndToast returns true.
     * Otherwise it shows the loading dialog, asks the presenter to hide the profile and hides the
     * card. The dialog is not dismissed in this class except in onDestroy.
     */
    private void startSearch() {
        if (ChatUtils.checkNetworkAndToast(activity)) {
            return;
        }
        loadingDialog.show();
        presenter.hideProfile();
        hideCardLayout.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order: gender first, then age, then the full profile editor. The first
     * two open for a result under CHANGE_HEAD_IMAGE_REQ_CODE, so their return can trigger a
     * refresh. The full editor uses plain startActivity and sends no result back here. The tracked
     * parameter records which branch ran.
     */
    public void completeProfileFirst() {
        Map<String, String> params = new HashMap<>();
        if (!UserManager.getInstance().isGenderKnown()) {
            startActivityForResult(new Intent(activity, GenderAndBirthdayEditActivity.class), CHANGE_HEAD_IMAGE_REQ_CODE);
            params.put("complete_profile_type", "complete_profile_gender");
        } else if (!UserManager.getInstance().isAgeVerified()) {
            startActivityForResult(new Intent(activity, GenderAndBirthdayEditActivity.class), CHANGE_HEAD_IMAGE_REQ_CODE);
            params.put("complete_profile_type", "complete_profile_birthday");
        } else {
            startActivity(new Intent(activity, ProfileEditActivity.class));
            params.put("complete_profile_type", "complete_profile_all");
        }
        ChallengeLauncher.trackEventWithMap("event_id_complete_profile_start", params);
    }

    /**
     * Does nothing when the activity is gone or the network is unavailable, and shows no toast
     * itself. The button handlers check the network first. The current user is reloaded before
     * presenter.loadMatches so later views use fresh data.
     */
    public void refreshMatches() {
        if (isActivityGone()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            userInfo = UserManager.getInstance().getCurrentUser();
            presenter.loadMatches();
        }
    }

    /**
     * True when no activity is attached or it is finishing. It guards every dialog and refresh
     * entry point.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    public void refreshUserInfo() {
        userInfo = UserManager.getInstance().getCurrentUser();
        location = ChatUtils.getTodayDateString();
    }

    /**
     * Unlike onDestroy, which cancels, this uses end(), which moves each animator to its final
     * values. A NullPointerException thrown during end() is swallowed, so a half-torn-down
     * animator does not crash the caller.
     */
    public void cancelAnimations() {
        if (rewindAnimator != null) {
            try {
                rewindAnimator.end();
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (radarAnimator != null) {
            try {
                radarAnimator.end();
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    /**
     * Tracks where a like came from. A click is tagged by fromProfile, and a slide is tagged
     * "sliding". For example, with skipNextSlideEvent true, one slide is dropped and clears the
     * flag, and the next slide is tracked. A click is tracked in either case.
     */
    public void reportLike(boolean clickAction, boolean fromProfile) {
        if (skipNextSlideEvent && !clickAction) {
            skipNextSlideEvent = false;
            return;
        }
        if (clickAction) {
            if (fromProfile) {
                ChallengeLauncher.trackEventWithParams("social_homepage_like", "from", "click_in_other");
            } else {
                ChallengeLauncher.trackEventWithParams("social_homepage_like", "from", "click_in_home");
            }
        } else {
            ChallengeLauncher.trackEventWithParams("social_homepage_like", "from", "sliding");
        }
    }

    /**
     * Same routing as reportLike, and it shares the same skip flag, so one skip is consumed by
     * whichever slide report comes first.
     */
    public void reportDislike(boolean clickAction, boolean fromProfile) {
        if (skipNextSlideEvent && !clickAction) {
            skipNextSlideEvent = false;
            return;
        }
        if (clickAction) {
            if (fromProfile) {
                ChallengeLauncher.trackEventWithParams("social_homepage_dislike", "from", "click_in_other");
            } else {
                ChallengeLauncher.trackEventWithParams("social_homepage_dislike", "from", "click_in_home");
            }
        } else {
            ChallengeLauncher.trackEventWithParams("social_homepage_dislike", "from", "sliding");
        }
    }

    // true when a single other gender is chosen and age and distance filters are at their defaults
    private boolean isGenderFilterActive(int genderId, int minAge, int maxAge, int maxDistance) {
        // Compares against the userInfo field, so refreshMatches or refreshUserInfo must have set
        // it first. For example, genderId 2 for a gender-1 user with 13, 55 and 100 gives true. A
        // genderId of 0, or one equal to the user's own gender, gives false.
        return genderId != 0
                && genderId != userInfo.gender
                && minAge == 13 && maxAge == 55 && maxDistance == 100;
    }

    /**
     * Inserting at index 0 shows the newest match first. If a dialog is already pending,
     * showNextMatch returns and the dismiss listener pulls this entry later.
     */
    public void enqueueMatch(UserMatchModel model) {
        matchQueue.add(0, model);
        showNextMatch();
    }

    /**
     * Returns after the superclass call when no activity is attached. FEEDBACK with OK refreshes.
     * MATCH with OK reloads the user, stops if there is none, starts profile completion when
     * isLoggedInAndValid is true and refreshes otherwise, then notifies resultCallback.
     * CHANGE_HEAD_IMAGE with OK reloads the user and refreshes only when a first image exists and
     * the gender is known. Any other code, including 6, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activity == null) {
            return;
        }
        if (requestCode == FEEDBACK_REQ_CODE) { // send feedback
            if (resultCode == Activity.RESULT_OK) {
                refreshMatches();
            }
        } else if (requestCode == MATCH_ACTIVITY_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                userInfo = UserManager.getInstance().getCurrentUser();
                if (userInfo == null) {
                    return;
                }
                if (UserManager.getInstance().isLoggedInAndValid(activity)) {
                    completeProfileFirst();
                } else {
                    refreshMatches();
                }
                if (resultCallback != null) {
                    resultCallback.onRefresh();
                }
            }
        } else if (requestCode == CHANGE_HEAD_IMAGE_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                userInfo = UserManager.getInstance().getCurrentUser();
                if (UserManager.getInstance().hasFirstImage() && UserManager.getInstance().isGenderKnown()) {
                    refreshMatches();
                }
            }
        }
    }

    /**
     * The callback is invoked only from the MATCH_ACTIVITY_REQ_CODE branch of onActivityResult,
     * after the refresh or profile step.
     */
    public void setResultCallback(MatchResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
