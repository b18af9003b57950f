/*
 * Runs the swipe-match screen's base layer: it owns the status layouts, the per-session counters,
 * the tip and purchase dialogs and a queue of match-success popups, and leaves card gestures to
 * empty hook methods and to matchPresenter. rootView must be set before initViews binds the views.
 * After that, requestMatch, updateEmptyState, showLoading, refreshMatchView and setHideCardVisible
 * switch between the loading, finding, empty, network-error and hidden-card layouts. The
 * dialogShowing flag is shared by the purchase dialog and the match queue, so neither opens while
 * the other holds it. Counters filled by applyInitResult and push messages are written back to
 * UserManager in onDestroy, and request codes 1, 2 and 103 come back through onActivityResult,
 * mostly to request matches again.
 */
package com.cydelor.challenge.card;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.setting.FeedbackActivity;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.CircleBitmapUtils;
import com.cydelor.challenge.util.CountdownManager2;
import com.cydelor.challenge.util.CountdownTimer;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.ImageLoader;
import com.cydelor.login.LoginManager;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements CountdownManager2.CountdownListener; onDestroy removes it from that manager, and only
 * onStateChanged does any work.
 */
public class BaseMatchFragment extends BaseFragment implements CountdownManager2.CountdownListener {

    public FrameLayout animationLayout;
    public ImageView bigBackgroundImage;
    public ImageView smallBackgroundImage;
    public CircleImageView userImageView;
    public RelativeLayout findingLayout;
    public LinearLayout loadingLayout;
    public View noUserLayout;
    public ImageView emptyIconView;
    public TextView emptyFeedbackText;
    public LinearLayout networkErrorLayout;
    public TextView networkErrorRetryText;

    public View rootView;
    /**
     * Set in onAttach and read only by applyInitResult, which ignores init results until it is
     * true.
     */
    public boolean attached;
    public boolean enabled;
    /**
     * Guard shared by showPurchaseDialog and showNextMatchDialog: each returns early while it is
     * true. The match flow sets it before its images load and clears it on dismiss, on failure or
     * when the host has finished. The purchase dialog clears it in its dismiss listener.
     */
    public boolean dialogShowing;

    public View hideCardLayout;
    public TextView enableAccountText;
    public Dialog purchaseDialog;

    /**
     * Pending match-success popups. addMatchModel inserts at index 0 and showNextMatchDialog takes
     * index 0, so the most recently added match is shown first. Being copy-on-write, every add or
     * remove copies the backing array.
     */
    public List<UserMatchModel> matchQueue = new CopyOnWriteArrayList<>();
    public int swipeCount = 0;
    public int beLikedNum = 0;
    public int matchNum = 0;
    public int sentSuperLikeNum = 0;
    public int rewindNum = 0;
    public int freeSuperLikeNum = 1; // 可发起免费superlike的次数
    public int freeRewindNum = 1; // 可发起免费rewind的次数
    public boolean chatRateShown = false;
    public int chatRateCount = 0;

    /**
     * Copied from the init result and passed to CountdownTimer.start in applyInitResult.
     */
    public long matchTtl;
    public boolean otherInfoTipShown = false; //是否已经提示了补充信息
    public boolean tipShownFlag = false;
    public boolean findUserTipShown = false;

    public boolean pendingLikeFlag = false;

    /**
     * Receives the out animations and match results. It is not assigned in this class, so it must
     * be non-null before requestMatch, showEnableAccountDialog or the superlike new-match dialog's
     * button runs.
     */
    MatchCallback matchPresenter;
    /**
     * Recomputed by updateEmptyState from isRestrictedMatch; true selects the retry and feedback
     * version of the empty state.
     */
    public boolean noMatchResult;

    public UserBaseInfo userInfo;

    public String userLocale = "";

    public MatchActivity.CardListener purchaseListener;
    public ObjectAnimator rewindAnimator;
    public ObjectAnimator circleAnimator;
    public boolean pendingReturn = true;

    /**
     * Set when a like push arrives; onDestroy ORs it with UserManager's unread-notification state
     * to store the new-message flag.
     */
    public boolean newLikeReceived;
    public Dialog enableAccountDialog;
    /**
     * While true, the next swipe-driven like or dislike is not tracked and the flag is cleared.
     * Click-driven events are always tracked and leave the flag as it is.
     */
    public boolean skipSwipeEvent;
    public TextView goldQtyText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    /**
     * Saves UserManager's init result on every stop, before the base class handling runs.
     */
    @Override
    public void onStop() {
        UserManager.getInstance().saveInitResult();
        super.onStop();
    }

    /**
     * Teardown order: animators are cancelled, which leaves them at their current values rather
     * than the end values stopAnimators uses. Then counters go to UserManager, the enable-account
     * dialog is closed, the notification flag is stored, and location updates and countdown
     * listeners are released before the base class runs.
     */
    @Override
    public void onDestroy() {
        if (rewindAnimator != null) {
            rewindAnimator.cancel();
        }

        if (circleAnimator != null) {
            circleAnimator.cancel();
        }
        if (UserManager.getInstance().defaultInitResult != null) {
            // Skipped when no init result is cached. The first argument is 100 minus the cached
            // likeNum, so a likeNum of 30 passes 70, followed by this session's swipeCount and
            // matchNum.
            UserManager.getInstance().updateDailyCounts(100 - UserManager.getInstance().defaultInitResult.likeNum, swipeCount, matchNum);
        }
        UserManager.getInstance().saveTotalCounts(beLikedNum, matchNum, sentSuperLikeNum, rewindNum);
        if (animationLayout != null) {
            animationLayout.clearAnimation();
        }

        if (enableAccountDialog != null && enableAccountDialog.isShowing()) {
            enableAccountDialog.dismiss();
            enableAccountDialog.cancel();
        }
        // The stored flag is true if UserManager reports unread notifications or a like push
        // arrived while this fragment was alive.
        ChallengeConfig.setNotificationHasNewMsg(activity, UserManager.getInstance().hasUnreadNotification() || newLikeReceived);
        LocationUtils.stopLocationUpdates(activity);
        UserManager.getInstance().clearUserInfoCopy();
        CountdownTimer.getInstance().clearListeners();
        CountdownManager2.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Returns true when the press was used to show the rate dialog. The first qualifying press
     * shows it and sets chatRateShown. The next press records the app open, tracks a "cancel"
     * click because the dialog was seen, clears the flag and returns false so the caller can go
     * on. When the dialog does not qualify, each press only records the open and returns false.
     */
    public boolean onBackPressed() {
        if (!chatRateShown && ChallengeConfig.shouldShowRateDialog(activity)) {
            Dialogs.showRateDialog(activity);
            chatRateShown = true;
            return true;
        } else {
            ChallengeConfig.recordAppOpen(activity, chatRateCount, 0);
            if (chatRateShown) {
                Map<String, String> map = new HashMap<>(1);
                map.put("value", "cancel");
                ShareHelper.trackEvent("chat_rate_dialog_click", map);
                chatRateShown = false;
            }
            return false;
        }
    }

    /**
     * Refreshes the cached user and stores today's GMT date string in userLocale. userInfo must be
     * set this way or by requestMatch before updateEmptyState runs, because isRestrictedMatch
     * reads userInfo.gender.
     */
    public void loadUserInfo() {
        userInfo = UserManager.getInstance().getCurrentUser();
        userLocale = ChatHelper.getTodayGmtDate();
    }

    /**
     * Binds every status view from rootView, so rootView must already be inflated; the three
     * background views are looked up inside animationLayout. The click listeners are wired here,
     * and the enable-account loading dialog is created once and reused.
     */
    public void initViews() {
        animationLayout = rootView.findViewById(R.id.rl_background_animation);
        bigBackgroundImage = animationLayout.findViewById(R.id.iv_background_big);
        smallBackgroundImage = animationLayout.findViewById(R.id.iv_background_small);
        userImageView = animationLayout.findViewById(R.id.riv_user_image);
        findingLayout = rootView.findViewById(R.id.rl_finding);
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        noUserLayout = rootView.findViewById(R.id.rl_background_no_user);
        emptyIconView = rootView.findViewById(R.id.iv_match_empty_icon_tips);
        emptyFeedbackText = rootView.findViewById(R.id.tv_empty_feedback);
        networkErrorLayout = rootView.findViewById(R.id.ll_network_error);
        networkErrorRetryText = rootView.findViewById(R.id.tv_network_error_retry);
        hideCardLayout = rootView.findViewById(R.id.layout_match_hide_card);
        enableAccountText = rootView.findViewById(R.id.tv_hide_card_enable_account);
        goldQtyText = rootView.findViewById(R.id.tv_gold_qty);
        enableAccountDialog = Dialogs.createLoadingDialog(activity);

        // When showNetworkErrorIfOffline returns false, the error layout is hidden and a new match
        // request goes out; otherwise nothing changes here.
        networkErrorRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ChatHelper.showNetworkErrorIfOffline(activity)) {
                    networkErrorLayout.setVisibility(View.GONE);
                    requestMatch();
                }
            }
        });
        emptyFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 103 comes back to onActivityResult, which requests matches again
                // only on RESULT_OK.
                startActivityForResult(new Intent(activity, FeedbackActivity.class), 103);
            }
        });
        // The icon is clickable only in the restricted empty state, because updateEmptyState
        // enables it there and disables it otherwise.
        emptyIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ChatHelper.showNetworkErrorIfOffline(activity)) {
                    requestMatch();
                }
            }
        });

        enableAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnableAccountDialog();
            }
        });
        // The pulse animator is created and ended at once, so it sits at its final values until
        // the confirm button in showRewindTips starts it.
        rewindAnimator = AnimationUtils2.createPulseAnimator(rootView.findViewById(R.id.view_rewind_circle_bg));
        rewindAnimator.end();
    }

    /**
     * Showing the hide-card layout also hides the network-error, empty and finding layouts. Hiding
     * it changes only itself and does not bring any of those back.
     */
    public void setHideCardVisible(boolean isVisible) {
        if (isVisible) {
            hideCardLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.GONE);
            findingLayout.setVisibility(View.GONE);
        } else {
            hideCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a like with its source: clicks report click_in_other when vipFunction is true and
     * click_in_home otherwise, and swipes report sliding. For example, with the flag set and
     * isByClick false, nothing is tracked and the flag becomes false; the next swipe is then
     * tracked as sliding.
     */
    public void trackLike(boolean isByClick, boolean vipFunction) {
        if (skipSwipeEvent && !isByClick) {
            skipSwipeEvent = false;
        } else {
            if (isByClick) {
                if (vipFunction) {
                    ShareHelper.trackEvent("social_homepage_like", "from", "click_in_other");
                } else {
                    ShareHelper.trackEvent("social_homepage_like", "from", "click_in_home");
                }
            } else {
                ShareHelper.trackEvent("social_homepage_like", "from", "sliding");
            }
        }
    }

    /**
     * Follows the same skip and source rules as trackLike, under the dislike event name.
     */
    public void trackDislike(boolean isByClick, boolean vipFunction) {
        if (skipSwipeEvent && !isByClick) {
            skipSwipeEvent = false;
        } else {
            if (isByClick) {
                if (vipFunction) {
                    ShareHelper.trackEvent("social_homepage_dislike", "from", "click_in_other");
                } else {
                    ShareHelper.trackEvent("social_homepage_dislike", "from", "click_in_home");
                }
            } else {
                ShareHelper.trackEvent("social_homepage_dislike", "from", "sliding");
            }
        }
    }

    /**
     * Does nothing while the host is finishing or the network is unavailable, and shows no error
     * in that case. Otherwise it refreshes userInfo from UserManager and hands off to
     * matchPresenter.onRightAnimOut.
     */
    public void requestMatch() {
        if (isHostFinished() || !NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        userInfo = UserManager.getInstance().getCurrentUser();
        matchPresenter.onRightAnimOut();
    }

    /**
     * Returns false whenever the wanted gender is 0 or equals the user's own gender. Otherwise it
     * is true only for the exact values 13, 55 and 100. For example, gender 2 for a user of gender
     * 1 with ages 13 to 55 and distance 100 gives true, while maxAge 54 gives false. userInfo must
     * be non-null.
     */
    private boolean isRestrictedMatch(int gender, int minAge, int maxAge, int maxDistance) {
        if (gender == 0 || gender == userInfo.gender) {
            return false;
        }

        return minAge == 13 && maxAge == 55 && maxDistance == 100;
    }

    /**
     * When online, shows the shared loading dialog, starts the left out animation through
     * matchPresenter and hides the hide-card layout. onDestroy dismisses the dialog if it is still
     * showing.
     */
    private void showEnableAccountDialog() {
        if (!ChatHelper.showNetworkErrorIfOffline(activity)) {
            enableAccountDialog.show();
            matchPresenter.onLeftAnimOut();
            hideCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the no-user layout from the stored user settings. The restricted case shows an enabled
     * retry icon, the feedback link and a message chosen by isRegathering, and hides the text
     * button. Any other case shows a disabled icon, no feedback link and a visible button that
     * leads to settings.
     */
    public void updateEmptyState(boolean isRegathering) {
        if (isHostFinished()) {
            return;
        }
        UserSettingRespond.UserSettingConfig settingConfig = ChallengeConfig.getUserSettingConfig(activity);
        int minAge = settingConfig.minAge;
        int maxAge = settingConfig.maxAge;
        noMatchResult = isRestrictedMatch(settingConfig.showMeGender,
                minAge, maxAge, settingConfig.maxDistance);

        TextView textView = noUserLayout.findViewById(R.id.tv_no_both_data_notify);
        TextView retryView = noUserLayout.findViewById(R.id.tv_empty_retry);

        if (noMatchResult) {
            if (isRegathering) {
                textView.setText(ResourceUtils.getString(activity, R.string.sc_text_main_no_one_try_again));
            } else {
                textView.setText(ResourceUtils.getString(activity, R.string.sc_text_main_oh_wrong));
            }
            emptyIconView.setImageResource(R.drawable.sc_icon_empty_retry);
            emptyIconView.setEnabled(true);
            emptyFeedbackText.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            retryView.setText(activity.getString(R.string.sc_button_swipe_page_retry));
        } else {
            emptyIconView.setImageResource(R.drawable.sc_icon_match_empty);
            emptyIconView.setEnabled(false);
            emptyFeedbackText.setVisibility(View.GONE);
            textView.setText(ResourceUtils.getString(activity, R.string.sc_text_main_no_one_expand));
            retryView.setVisibility(View.VISIBLE);
            retryView.setText(activity.getString(R.string.sc_text_main_no_one_expand_button_setting));
        }

        // The same listener is attached in both cases. It opens settings through the activity with
        // request code 6, which has no case in onActivityResult.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithInfo(activity, SettingActivity.class, new BaseActivityInfo(),
                        6);
            }
        });
    }

    /**
     * Builds a new purchase dialog on each call unless dialogShowing is set. Type 1003 gets the
     * rewind styling, texts and freeRewindNum; 1002 gets the superlike ones with freeSuperLikeNum.
     * Any other type keeps the layout's default content.
     */
    public void showPurchaseDialog(final int type) {
        if (dialogShowing) {
            return;
        }
        String oldPrice;
        String newPrice;

        purchaseDialog = new Dialog(activity, R.style.Theme_dialog);
        purchaseDialog.setContentView(R.layout.dialog_purchase);
        // Full width and content height are applied only when the dialog has a window.
        if (purchaseDialog.getWindow() != null) {
            purchaseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        purchaseDialog.setCancelable(true);
        purchaseDialog.setCanceledOnTouchOutside(true);
        View viewBg = purchaseDialog.findViewById(R.id.view_dialog_upper_half_bg);
        TextView titleText = purchaseDialog.findViewById(R.id.tv_dialog_title);
        ImageView purchaseIcon = purchaseDialog.findViewById(R.id.iv_dialog_purchase_icon);
        TextView detailBold = purchaseDialog.findViewById(R.id.tv_detail_bold);
        TextView detailNormal = purchaseDialog.findViewById(R.id.tv_detail_normal);
        View priceLayout = purchaseDialog.findViewById(R.id.ll_dialog_purchase_sales);
        TextView headline = purchaseDialog.findViewById(R.id.tv_purchase_headline);
        TextView detail = purchaseDialog.findViewById(R.id.tv_product_info);
        TextView newPriceText = purchaseDialog.findViewById(R.id.tv_product_new_price);
        TextView oldPriceText = purchaseDialog.findViewById(R.id.tv_product_old_price);
        TextView cancel = purchaseDialog.findViewById(R.id.tv_cancel);
        TextView purchase = purchaseDialog.findViewById(R.id.tv_purchase);

        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 价格上画一下横线

        if (type == 1003) { //REWIND对话框
            viewBg.setBackgroundResource(R.drawable.sc_shape_gradient_purchase_rewind);
            titleText.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_title_out_of_rewind));
            purchaseIcon.setImageResource(R.drawable.sc_dialog_rewind);
            detailBold.setText(String.format(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_content_1_free_rewind), freeRewindNum));
            detailNormal.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_content_get_more_rewind));
            priceLayout.setBackgroundResource(R.drawable.sc_shape_dialog_purchase_rewind_price_bg);
            headline.setTextColor(getResources().getColor(R.color.text_color_purchase_rewind));
            detail.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_product_info_rewind));
            // Both branches put fixed literal prices into the struck-through old price field and
            // the new price field.
            oldPrice = "$1.99";
            newPrice = "$0.99";

            oldPriceText.setText(oldPrice);
            newPriceText.setText(newPrice);

            purchase.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_rewind_button_purchase));
            purchase.setBackgroundResource(R.drawable.sc_shape_purchase_rewind_confirm);
        } else if (type == 1002) { //SUPERLIKE对话框
            viewBg.setBackgroundResource(R.drawable.sc_shape_gradient_purchase_superlike);
            titleText.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_title_out_of_superlike));
            purchaseIcon.setImageResource(R.drawable.sc_dialog_superlikes);
            detailBold.setText(String.format(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_content_1_free_superlike), freeSuperLikeNum));
            detailNormal.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_content_out_of_superlike));
            priceLayout.setBackgroundResource(R.drawable.sc_shape_dialog_purchase_superlike_price_bg);
            headline.setTextColor(getResources().getColor(R.color.text_color_purchase_superlike));
            detail.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_product_info_superlike));
            oldPrice = "$1.99";
            newPrice = "$0.99";

            oldPriceText.setText(oldPrice);
            newPriceText.setText(newPrice);

            purchase.setText(ResourceUtils.getString(activity, R.string.sc_dialog_purchase_superlike_button_purchase));
            purchase.setBackgroundResource(R.drawable.sc_shape_purchase_superlike_confirm);
        }

        // Purchase dismisses first, which clears dialogShowing through the dismiss listener, and
        // then forwards the type to purchaseListener when one is set. Tracking labels any type
        // other than 1002 as rewind.
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseRequested(type);
                }
                if (type == 1002) {
                    ShareHelper.trackEvent("tips_dialog_in_purchasing_click", "type", "superlike");
                } else {
                    ShareHelper.trackEvent("tips_dialog_in_purchasing_click", "type", "rewind");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
            }
        });

        // Cancel, purchase, back and outside touches all end in a dismiss, so the shared guard is
        // cleared here. This does not pull queued match dialogs; they wait for the next
        // addMatchModel.
        purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        // The dialog is built even while the host is finishing, but it is shown, and dialogShowing
        // set, only when the host is still alive; otherwise the built dialog is dropped.
        if (!isHostFinished()) {
            purchaseDialog.show();
            dialogShowing = true;
            if (type == 1002) {
                ShareHelper.trackEvent("tips_dialog_in_purchasing_show", "type", "superlike");
            } else {
                ShareHelper.trackEvent("tips_dialog_in_purchasing_show", "type", "rewind");
            }
        }
    }

    /**
     * Marks the quit dialog as shown in ChallengeConfig before building it, and formats the
     * content with a character built from a code point. The first listener opens HelpActivity and
     * tracks "details"; the second only tracks "got it".
     */
    public void showChatQuitDialog() {
        if (isHostFinished()) {
            return;
        }
        ChallengeConfig.setQuitDialogShown(activity, true);
        String symbolValue = new String(Character.toChars(0x2764));
        ShareHelper.trackEvent("chat_tips_quit_dialog_pv");
        Dialogs.createTipsDialog(activity,
                getString(R.string.sc_dialog_tips_title_quit_1),
                String.format(getString(R.string.sc_dialog_tips_content_quit_1), symbolValue),
                R.drawable.sc_tips_dialog_quit,
                false, getString(R.string.sc_dialog_tips_button_quit_see_detail),
                getString(R.string.sc_dialog_tips_button_quit_ok), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityNavigator.startActivity(activity, HelpActivity.class,
                                new HelpActivity
                                        .ActivityBundleInfo
                                        ());
                        ShareHelper.trackEvent("chat_tips_quit_dialog_click",
                                "value",
                                "details");
                    }
                }, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("chat_tips_quit_dialog_click",
                                "value",
                                "got it");
                    }
                });
    }

    /**
     * Picks one of three title and content pairs: random 0 gives variant 2, 1 gives variant 3, and
     * 2 keeps variant 1. The chosen content is formatted with the same character in all three
     * slots.
     */
    public void showSuperLikeTips(final View.OnClickListener listener) {
        if (isHostFinished()) {
            return;
        }
        int random = (int) (Math.random() * 3);
        String title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_1);
        String content = ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_1);
        if (random == 0) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_2);
            content = ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_2);
        } else if (random == 1) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_use_superlike_3);
            content = ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_use_superlike_3);
        }

        content = String.format(content, FormatUtils.codePointToString(0x1F498),
                FormatUtils.codePointToString(0x1F498), FormatUtils.codePointToString(0x1F498));

        ShareHelper.trackEvent("chat_tips_super_like_dialog_pv");

        Dialogs.createNormalTipsDialog(activity,
                title,
                content,
                R.drawable.sc_tips_dialog_superlike,
                ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_use_superlike_cancel),
                ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_use_superlike_try_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("chat_tips_super_like_dialog_click",
                                "value",
                                "user_cancel");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("chat_tips_super_like_dialog_click",
                                "value",
                                "ok");
                        // The caller's listener receives a null view, so it must not depend on its
                        // argument.
                        listener.onClick(null);
                    }
                });

        // Recorded on every call that gets past the host check, right after the dialog is
        // requested and whether or not the user confirms.
        ChallengeConfig.markSuperLikeTipsShown(activity);
    }

    /**
     * Two variants: random 0 switches to variant 2 and 1 keeps variant 1, and both are formatted
     * with the same character. Confirming starts the rewind pulse animator built in initViews;
     * cancelling only tracks.
     */
    public void showRewindTips() {
        if (isHostFinished()) {
            return;
        }
        int random = (int) (Math.random() * 2);
        String emoji = new String(Character.toChars(0x1F60E));
        String title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_use_rewind_1);
        String content = ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_use_rewind_1);
        if (random == 0) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_use_rewind_2);
            content = ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_use_rewind_2);
        }
        content = String.format(content, emoji);

        ShareHelper.trackEvent("chat_tips_rewind_dialog_pv");

        Dialogs.createNormalTipsDialog(activity,
                title,
                content,
                R.drawable.sc_tips_dialog_rewind,
                ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_use_rewinds_cancel),
                ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_use_rewinds_try_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("chat_tips_rewind_dialog_click",
                                "value",
                                "user_cancel");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("chat_tips_rewind_dialog_click", "value", "ok");
                        if (rewindAnimator != null) {
                            rewindAnimator.start();
                        }
                    }
                });
        ChallengeConfig.markRewindTipsShown(activity);
    }

    /**
     * Two variants chosen as in showRewindTips, both formatted with the same character. Before
     * showing, it sets findUserTipShown and hides the superlike guidance in ChallengeConfig.
     * Confirming opens settings with request code 6 through the activity.
     */
    public void showFindUserTips() {
        if (isHostFinished()) {
            return;
        }

        int random = (int) (Math.random() * 2);
        String symbol = new String(Character.toChars(0x1F61C));
        String title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_find_user_1);
        String content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_find_user_1), symbol);
        if (random == 0) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_find_user_2);
            content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_find_user_2), symbol);
        }
        findUserTipShown = true;
        ChallengeConfig.hideSuperLikeGuidanceDialog(activity);

        ShareHelper.trackEvent("chat_setting_dialog_pv");

        Dialogs.createNormalTipsDialog(activity, title, content, R.drawable.sc_tips_dialog_setting, ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_find_user_cancel), ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_find_user_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_setting_dialog_click",
                        "value",
                        "user_cancel");

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_setting_dialog_click", "value", "ok");
                startActivityWithInfo(activity, SettingActivity.class, new BaseActivityInfo(),
                        6);

            }
        });
    }

    /**
     * Three variants: random 0 uses variant 2 with a second character, 1 uses variant 3, and 2
     * keeps variant 1; the last two share the first character. ChallengeConfig records the
     * settings dialog as shown after the dialog is requested.
     */
    public void showUpdatePhotoTips() {
        if (isHostFinished()) {
            return;
        }
        int random = (int) (Math.random() * 3);
        String imoji = new String(Character.toChars(0x1F601));
        String title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_1);
        String content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_1), imoji);
        if (random == 0) {
            String emoji2 = new String(Character.toChars(0x1F609));
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_2);
            content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_2), emoji2);
        } else if (random == 1) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_update_photo_3);
            content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_update_photo_3), imoji);
        }

        ShareHelper.trackEvent("chat_photo_dialog_pv");

        Dialogs.createNormalTipsDialog(activity, title, content, R.drawable.sc_tips_dialog_avator_reality, ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_update_photos_cancel), ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_update_photos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_photo_dialog_pv_click",
                        "value",
                        "user_cancel");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_photo_dialog_pv_click",
                        "value",
                        "ok");
                // Request code 2 returns to onActivityResult, which requests matches again once
                // the head image exists and is legal and the gender is valid.
                Intent intent = new Intent(activity, HeadImageEditActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        ChallengeConfig.markSettingDialogShown(activity);
    }

    /**
     * Sets otherInfoTipShown before showing. Confirming runs completeProfile, which picks the
     * editor for the first missing item.
     */
    public void showOtherInfoTips() {
        if (isHostFinished()) {
            return;
        }
        otherInfoTipShown = true;
        int random = (int) (Math.random() * 3);
        String symbolValue = new String(Character.toChars(0x1F604));
        String title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_1);
        String content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_1), symbolValue);
        // Variant 1 has already been formatted with the first character; this replacement means
        // variants 2 (random 0) and 3 (random 1) use the second character.
        symbolValue = new String(Character.toChars(0x1F618));
        if (random == 0) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_2);
            content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_2), symbolValue);
        } else if (random == 1) {
            title = ResourceUtils.getString(activity, R.string.sc_dialog_tips_title_other_info_3);
            content = String.format(ResourceUtils.getString(activity, R.string.sc_dialog_tips_content_other_info_3), symbolValue);
        }

        ShareHelper.trackEvent("chat_supplement_dialog_pv");

        Dialogs.createNormalTipsDialog(activity, title, content, R.drawable.sc_tips_dialog_info, ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_other_info_cancel), ResourceUtils.getString(activity, R.string.sc_dialog_tips_button_other_info), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_supplement_dialog_click",
                        "value",
                        "user_cancel");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.trackEvent("chat_supplement_dialog_click",
                        "value",
                        "ok");
                completeProfile();
            }
        });
    }

    /**
     * Shows queued matches one at a time. It returns while the queue is empty or the guard is
     * held; otherwise it takes the head entry and loads both avatars. The dialog is built only
     * after both loads succeed, and closing it pulls the next entry.
     */
    private void showNextMatchDialog() {
        if (CollectionUtils.isEmpty(matchQueue) || dialogShowing) {
            return;
        }
        // Removed before the loads start, so a match whose load fails or is abandoned is dropped,
        // not requeued.
        final UserMatchModel matchUser = matchQueue.get(0);
        matchQueue.remove(0);

        ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
            // Counts the two outstanding avatar loads. A failed load never decrements it, so after
            // any failure the count stays above 0 and this match's dialog is never built, even if
            // the other load succeeds.
            int remaining = 2;
            boolean failed;
            Bitmap selfBitmap;
            Bitmap matchBitmap;

            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                remaining--;
                if (url.equals(matchUser.getHeadImageUrl())) {
                    matchBitmap = CircleBitmapUtils.createCircleAvatar(bitmap);
                }

                // If the match and the user share an avatar URL, both checks hit and each callback
                // fills both bitmaps.
                if (url.equals(userInfo.getHeadImageUrl(0))) {
                    selfBitmap = CircleBitmapUtils.createCircleAvatar(bitmap);
                }
                if (remaining == 0 && !isHostFinished()) {
                    try {
                        Dialog dialog = Dialogs.createMatchSuccessDialog(activity, matchUser, matchBitmap, selfBitmap, R.string.dialog_match_success_keep_swiping);
                        dialog.setCancelable(true);
                        dialog.show();
                        // Held since the loads started. If show() throws, the exception is
                        // swallowed and the flag is released.
                        dialogShowing = true;
                        // Attached after show(). Closing the dialog releases the guard and chains
                        // to the next queued match, so several matches are shown back to back.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                ShareHelper.trackEvent("social_match_dialog_cancel_click");
                                showNextMatchDialog();
                            }
                        });
                    } catch (Exception e) {
                        // 对话框显示失败时忽略
                        dialogShowing = false;
                    }
                } else if (remaining == 0) {
                    dialogShowing = false;
                }
            }

            @Override
            public void onLoadFailed() {
                // Only the first failure of this match releases the guard and pulls the next one.
                if (failed) {
                    return;
                }
                failed = true;
                dialogShowing = false;
                showNextMatchDialog();
            }
        };
        // If the activity is already dead, the entry has still been removed from the queue, but
        // nothing loads and the guard stays as it was.
        if (!AndroidUtils.isActivityDead(activity)) {
            // Held while the images load, so a match queued meanwhile waits for this one.
            dialogShowing = true;
            ImageLoader.with(activity).load(matchUser.getHeadImageUrl()).listener(listener).start();
            ImageLoader.with(activity).load(userInfo.getHeadImageUrl(0)).listener(listener).start();
        }
    }

    /**
     * Inserts at the head, so with A and then B added while a dialog is up, B is shown before A.
     */
    public void addMatchModel(UserMatchModel model) {
        matchQueue.add(0, model);
        showNextMatchDialog();
    }

    /**
     * Refreshes the user and routes to the first missing item: gender, then a missing or illegal
     * head image, then birthday only when like-item guidance should show, and otherwise the full
     * profile editor. The first three start with request code 2 and are checked again in
     * onActivityResult; the full editor starts without a result. The chosen branch is tracked
     * under complete_profile_type.
     */
    public void completeProfile() {
        Map<String, String> valueMap = new HashMap<>();
        UserManager.getInstance().refreshUserInfo();

        if (!UserManager.getInstance().hasValidGender()) {
            startActivityForResult(new Intent(activity, GenderAndBirthdayEditActivity.class), 2);
            valueMap.put("complete_profile_type", "complete_profile_gender");
        } else if (!UserManager.getInstance().hasHeadImage() || UserManager.getInstance().isHeadImageIllegal()) {
            startActivityForResult(new Intent(activity, HeadImageEditActivity.class), 2);
            valueMap.put("complete_profile_type", "complete_profile_avatar");
        } else if (ChallengeConfig.shouldShowLikeItemGuidance(activity) && !UserManager.getInstance().hasValidBirthday()) {
            startActivityForResult(new Intent(activity, GenderAndBirthdayEditActivity.class), 2);
            valueMap.put("complete_profile_type", "complete_profile_birthday");
        } else {
            startActivity(new Intent(activity, ProfileEditActivity.class));
            valueMap.put("complete_profile_type", "complete_profile_all");
        }

        ShareHelper.trackEvent("event_id_complete_profile_start", valueMap);
    }

    /**
     * Returns when rootView is null. Otherwise it starts the rotation on iv_loading and shows the
     * loading layout in place of the finding and empty layouts, leaving the network-error layout
     * untouched.
     */
    public void showLoading() {
        if (rootView == null) {
            return;
        }
        ImageView headerView = rootView.findViewById(R.id.iv_loading);
        AnimationUtils2.rotateForever(headerView);
        loadingLayout.setVisibility(View.VISIBLE);
        findingLayout.setVisibility(View.GONE);
        noUserLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the finding state and styles the radar for VIP through the selected state and
     * border color. When userInfo has a first head image URL, the avatar loads at the 100x100
     * server scale, and a failed load keeps whatever image was already there. Without a URL a
     * bundled drawable is used. The ripple animation starts in either case.
     */
    public void refreshMatchView() {
        noUserLayout.setVisibility(View.GONE);
        animationLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        findingLayout.setVisibility(View.VISIBLE);
        boolean isVip = UserManager.getInstance().isVip();
        bigBackgroundImage.setSelected(isVip);
        smallBackgroundImage.setSelected(isVip);
        userImageView.setBorderColor(ContextCompat.getColor(activity, isVip ? R.color.sc_vip_radar_border_color : R.color.background_white));

        if (userInfo != null && !StringUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
            ImageLoader.with(activity).size(BitmapServerUtil.Scale.C_100_100).load(userInfo.getHeadImageUrl(0)).listener(new ImageLoader.ImageLoadListener() {
                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    if (userImageView != null && bitmap != null) {
                        userImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            }).start();
        } else {
            userImageView.setImageResource(R.drawable.model_boy);
        }
        AnimationUtils2.playRippleAnimation(bigBackgroundImage, smallBackgroundImage);
    }

    /**
     * Hook methods with empty bodies; subclasses can override the ones they need, and nothing in
     * this class calls them.
     */
    public void onRightAnimEnd() {

    }

    public void onMatchAnimationEnd() {

    }

    public void onSwipeStart() {

    }

    public void onSwipeEnd() {
    }

    public void onCardReset() {

    }

    public void onReturnToMatch() {

    }

    public void onPopupDismiss(PopupWindow.OnDismissListener listener) {
    }


    /**
     * Writes 10 into the cached init result's counter for the type: beSuperLikedNum for 1002 and
     * buyCancelNum for 1003. Other types change nothing. defaultInitResult must be non-null
     * because it is not checked here.
     */
    public void resetPurchaseLimit(int type) {
        //设置已售罄
        if (type == 1002) { //SUPERLIKE
            UserManager.getInstance().defaultInitResult.beSuperLikedNum = 10;
        }
        if (type == 1003) { //REWIND
            UserManager.getInstance().defaultInitResult.buyCancelNum = 10;
        }
    }

    /**
     * Ignored unless the fragment is attached and success is true; a null result is ignored too.
     * Otherwise it starts the countdown from the ttl, records the server time and copies the
     * counters. It mirrors beLikedNum into the total_liked_num pref that onPushMessage reads back,
     * and loads rewindNum from total_rewind_num with a default of 0.
     */
    public void applyInitResult(boolean success, final ChallengeInitResult initResult) {
        if (!attached) {
            return;
        }
        if (!success) {
            return;
        }
        if (initResult != null) {
            matchTtl = initResult.ttl;
            CountdownTimer.getInstance().start(matchTtl);
            UserManager.getInstance().updateOpenDate(initResult.currentTime);
            sentSuperLikeNum = initResult.sentSuperLIkedNum;
            beLikedNum = initResult.beLikedNum;
            LogUtils.d("message", "init match data,save beLikeNum  = " + beLikedNum);
            if (activity != null) {
                LoginManager.saveStringPref(activity, "total_liked_num", String.valueOf(beLikedNum));
            }

            matchNum = initResult.matchNum;
            rewindNum = UserManager.getInstance().getIntPref("total_rewind_num", "0");
            // An illegal head image sets a config flag. Otherwise any stored illegal image indices
            // are cleared and the updated user is passed back to UserManager.
            if (initResult.headIllegal) {
                ChallengeConfig.setConfigFlag(activity, "user_profile_update");
            } else {
                if (userInfo != null && userInfo.illegalHeadImgIdx != null) {
                    userInfo.illegalHeadImgIdx.clear();
                    UserManager.getInstance().onUserSwitched(userInfo);
                }
            }
        }
    }

    /**
     * end() jumps each animator to its final values, unlike the cancel() in onDestroy, which stops
     * it where it is; null animators are skipped.
     */
    public void stopAnimators() {
        if (rewindAnimator != null) {
            rewindAnimator.end();
        }
        if (circleAnimator != null) {
            circleAnimator.end();
        }
    }

    /**
     * Only non-chat like pushes change state, and msg must be non-null. beLikedNum is reloaded
     * from the saved total_liked_num pref, which applyInitResult writes, rather than incremented,
     * and newLikeReceived is raised for onDestroy.
     */
    public void onPushMessage(FireBaseMessage msg) {
        if (isHostFinished()) {
            return;
        }
        if (!msg.isChatMessage() && msg.msgType == FireBaseMessage.MESSAGE_TYPE_LIKED) {
            beLikedNum = FormatUtils.parseInt(LoginManager.getSavedString(activity, "total_liked_num", "0"));
            newLikeReceived = true;
        }
    }

    public boolean getNewLikeReceived() {
        return newLikeReceived;
    }

    public void setNewLikeReceived(boolean received) {
        this.newLikeReceived = received;
    }

    /**
     * Acts only on RESULT_OK, and only for codes 103, 1 and 2. Activities started through
     * startActivityWithInfo are launched from the activity and do not come through here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    requestMatch();
                }
                break;
            case 1:
                // Code 1 reloads the user and stops if there is none. Otherwise it either
                // completes the profile or requests matches, and then asks purchaseListener to
                // refresh.
                if (resultCode == Activity.RESULT_OK) {
                    userInfo = UserManager.getInstance().getCurrentUser();
                    if (userInfo == null) {
                        return;
                    }
                    if (UserManager.getInstance().needsProfileSetup(activity)) {
                        completeProfile();
                    } else {
                        requestMatch();
                    }
                    if (purchaseListener != null) {
                        purchaseListener.onRefreshRequested();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    userInfo = UserManager.getInstance().getCurrentUser();
                    // Requests matches only when the head image exists and is legal and the gender
                    // is valid; otherwise the screen stays in its current state.
                    if (UserManager.getInstance().hasHeadImage() && !UserManager.getInstance().isHeadImageIllegal()
                            && UserManager.getInstance().hasValidGender()) {
                        requestMatch();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the info object under the Activity_Info key as a Serializable extra and starts the
     * target from the given activity, so the result goes to that activity's onActivityResult.
     */
    public void startActivityWithInfo(Activity activity, Class target, BaseActivityInfo baseActivityInfo, int requestCode) {
        Intent intent = new Intent(activity, target);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", baseActivityInfo);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the fragment has no activity or the activity is finishing; most of the dialog
     * methods return early on it.
     */
    private boolean isHostFinished() {
        return activity == null || activity.isFinishing();
    }

    public void setPurchaseListener(MatchActivity.CardListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void onTick(long second) {

    }

    /**
     * Raises freeSuperLikeNum to 6 whenever the user is VIP. A non-VIP state leaves the current
     * value, so nothing here sets it back to 1.
     */
    @Override
    public void onStateChanged(int second) {
        if (UserManager.getInstance().isVip()) {
            freeSuperLikeNum = 6;
        }
    }

    /**
     * Shows UserManager.pollTime through formatCappedCount, and does nothing until initViews has
     * bound the text view.
     */
    public void updateGoldQty() {
        if (goldQtyText != null) {
            goldQtyText.setText(FormatUtils.formatCappedCount(UserManager.getInstance().pollTime));
        }
    }

    /**
     * The parameter activity shadows the field: strings are resolved with this.activity, but the
     * dialog is shown on the parameter. The OK button dismisses the dialog and passes matchModel
     * to matchPresenter.onMatchResult with 3 and false.
     */
    public void showSuperLikeNewMatchDialog(Activity activity, final UserMatchModel matchModel) {
        String content = String.format(ResourceUtils.getString(this.activity, R.string.sc_dialog_new_content_superlike), FormatUtils.codePointToString(0x1F498), FormatUtils.codePointToString(0x1F498), FormatUtils.codePointToString(0x1F498));
        Dialogs.showNormalTipsWithEffect(activity, ResourceUtils.getString(this.activity, R.string.sc_dialog_new_title_superlike), content, R.drawable.sc_tips_superlike_star, null, ResourceUtils.getString(this.activity, R.string.text_ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                matchPresenter.onMatchResult(matchModel, 3, false);
            }
        }, null, 0);
    }
}
