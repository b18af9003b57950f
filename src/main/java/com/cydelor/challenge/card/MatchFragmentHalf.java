/*
 * Drives a swipeable stack of match cards. It wires the rewind, dislike, super-like and like
 * buttons and the card view's touch callbacks to a MatchCardPresenterImpl, which reports back
 * through the MatchDataCallback methods such as onUsersLoaded, onUserUpdated, showIndex and
 * showRange. Gestures and taps end in handleLike, handleDislike, handleSuperLike or handleRewind.
 * These stop animators, check quotas held on UserManager's defaultInitResult, and then either call
 * the presenter directly or offer a coin-menu popup. The number in goldCountText comes from
 * UserManager.pollTime; paths that change that value call GoldManager.notifyListeners afterwards.
 * promoteMatch may run before the view exists, so it parks a reordered list in pendingMatches for
 * onViewCreated to use once.
 */
package com.cydelor.challenge.card;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.gold.TaskCenterActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.match.MatchHalfView;
import com.cydelor.challenge.match.MoreLikesToast;
import com.cydelor.challenge.server.model.GoldCoinMenu;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.widget.popup.CoinMenuPopup;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields used here but not declared here, such as activity, rootView, matchPresenter,
 * purchaseListener, enableAccountDialog, userLocale, pendingLikeFlag and the loading, finding,
 * network-error and no-user layouts, are inherited.
 */
public class MatchFragmentHalf extends BaseMatchFragment implements MatchDataCallback {

    /**
     * Card stack. getUserAt(0) is the top card, and the buttons, dialogs and profile results all
     * act on it.
     */
    MatchHalfView matchView;
    private ImageView backButton;
    ImageView rewindButton;
    ImageView dislikeButton;
    ImageView superLikeButton;
    ImageView likeButton;
    LinearLayout goldEntranceLayout;
    TextView goldCountText;
    FrameLayout titleLayout;
    FrameLayout superLikeLayout;
    View superLikeCircleBg;
    /**
     * Holds users handed over by promoteMatch before the view was created. onViewCreated shows
     * them and then sets the field to null, so they are rendered once.
     */
    List<UserMatchModel> pendingMatches;
    /**
     * Set through setMode. The value 1 sends back presses to the discover page instead of the
     * inherited back handling.
     */
    int mode;
    /**
     * At most one coin toast exists at a time. showRange type 3 creates it when this is null, and
     * its dismiss listener sets it back to null.
     */
    private MoreLikesToast goldCoinPopup;
    /** Added in initViews and removed in onDestroyView, so each view has one. */
    private GoldManager.GoldCallback goldCallback;

    /**
     * Counts left swipes since the last right swipe. setLoading compares it with exactly 10.
     */
    private int consecutiveSwipes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sc_fragment_layout_page_match_half, container, false);
        // The presenter is created here, before onViewCreated runs initViews, so matchPresenter is
        // non-null by the time any listener wired there can call it.
        matchPresenter = new MatchCardPresenterImpl(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // With no handed-over list, the view is refreshed and the presenter is asked for cards
        // through onRightAnimOut. Otherwise the pending list is rendered directly and then
        // cleared.
        if (CollectionUtils.isEmpty(pendingMatches)) {
            refreshMatchView();
            matchPresenter.onRightAnimOut();
        } else {
            onUsersLoaded(pendingMatches);
            pendingMatches = null;
        }
    }

    /**
     * Checks run in a fixed order. A fast repeat click or a null model exits. First-time guidance
     * takes priority and shows a dialog for the top card instead of model. Next, when free plus
     * bought super-likes total zero or less and the top card is not cardType 2, a VIP goes through
     * with the paid flag and anyone else gets a coin menu. In every other case one super-like is
     * taken from quota with the flag false. Example: superLikeNum 0, buySuperLikeNum 0, non-VIP,
     * normal card leads to the popup.
     */
    private void handleSuperLike(final UserMatchModel model) {
        if (ClickUtils.isFastClick() || model == null) {
            return;
        }
        stopAnimators();
        if (ChallengeConfig.isSuperLikeGuidanceShown(activity)) {
            showSuperLikeNewMatchDialog(activity, matchView.getUserAt(0));
            // Guidance is hidden right after it is shown, so the next tap reaches the quota
            // checks.
            ChallengeConfig.hideSuperLikeGuidance(activity);
        } else if ((UserManager.getInstance().defaultInitResult.superLikeNum + UserManager.getInstance().defaultInitResult.buySuperLikeNum) <= 0
                && matchView.getUserAt(0).cardType != 2) {
            if (UserManager.getInstance().isVip()) {
                matchPresenter.onMatchResult(model, 3, true);
            } else {
                // The icon changes while the menu is open. The dismiss listener below restores
                // icon_star, and a menu click also dismisses the popup first, so the icon is reset
                // on every path.
                superLikeButton.setImageResource(R.drawable.icon_interact_match);
                final CoinMenuPopup popup = new CoinMenuPopup(getContext());
                // List order sets the positions in onMenuClick: 0 is the VIP entry with cost 0,
                // and 1 shows maxCacheSize as the coin price.
                popup.setMenuItems(Arrays.asList(
                        new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0),
                        new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle,
                                UserManager.getInstance().maxCacheSize))).setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                    @Override
                    public void onMenuClick(int position) {
                        popup.dismiss();
                        switch (position) {
                            case 0:
                                ShareHelper.trackEvent("social_homepage_superlike", "from", "click_vip_coins");
                                if (purchaseListener != null) {
                                    purchaseListener.onPurchaseAction(2, matchView.getUserAt(0));
                                }
                                break;

                            case 1:
                                ShareHelper.trackEvent("social_homepage_superlike", "from", "click_notvip_coins");
                                // Coin route, marked paid with true, unlike the quota route in the
                                // final else.
                                matchPresenter.onMatchResult(model, 3, true);
                                break;

                            default:
                                break;
                        }
                    }
                }).showAbove(superLikeButton);

                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        superLikeButton.setImageResource(R.drawable.icon_star);
                    }
                });
            }
        } else {
            matchPresenter.onMatchResult(model, 3, false);
        }
    }

    /**
     * Records a like, but first refreshes the daily counters. When the stored day in userLocale
     * differs from today's GMT date string, superLikeNum and likeNum are reloaded from the daily
     * config values, so the refresh happens once per GMT day. If the profile still needs setup, no
     * like is sent; instead the card comes back and the profile flow starts.
     */
    private void handleLike(UserMatchModel model) {
        if (model == null) {
            return;
        }
        stopAnimators();
        if (!userLocale.equals(ChatHelper.getTodayGmtDate())) {
            userLocale = ChatHelper.getTodayGmtDate();
            UserManager.getInstance().defaultInitResult.superLikeNum = ChallengeConfig.getDailySuperLikeCount(activity);
            UserManager.getInstance().defaultInitResult.likeNum = ChallengeConfig.getDailyLikeCount(activity);
        }
        if (UserManager.getInstance().needsProfileSetup(activity)) {
            // The swipe has already moved the card off screen. Status 2 pushes it back in from the
            // right so the user can like it again after setup.
            onUserUpdated(model, 2);
            completeProfile();
        } else {
            matchPresenter.onMatchResult(model, 1, false);
        }
    }

    /**
     * Dislikes have no quota check: the result is sent to the presenter with type 2 straight away.
     */
    private void handleDislike(UserMatchModel model) {
        if (model == null) {
            return;
        }
        stopAnimators();
        matchPresenter.onMatchResult(model, 2, false);
    }

    /**
     * Mirrors handleSuperLike. First-time guidance shows a dialog whose second button rewinds for
     * free. Otherwise a VIP, or a positive cancelNum plus buyCancelNum, rewinds at once without
     * coins. Anyone else gets a menu priced at retryLimit, where item 1 rewinds with the coin flag
     * true.
     */
    private void handleRewind() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        stopAnimators();
        if (ChallengeConfig.isCancelGuidanceShown(activity)) {
            // The first listener is empty, so that button only closes the dialog without
            // rewinding.
            Dialogs.showRewindDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    matchPresenter.rewind(false);
                    ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_in_home");
                }
            }, null);
            // Hidden as soon as the dialog is shown, whichever button is later pressed.
            ChallengeConfig.hideCancelGuidance(activity);
        } else if ((UserManager.getInstance().defaultInitResult.cancelNum + UserManager.getInstance().defaultInitResult.buyCancelNum) > 0
                || UserManager.getInstance().isVip()) {
            matchPresenter.rewind(false);
            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_in_home");
        } else {
            // Swapped while the menu is open; the dismiss listener restores selector_btn_cancel.
            rewindButton.setImageResource(R.drawable.icon_interact_undo);
            final CoinMenuPopup popup = new CoinMenuPopup(activity);
            popup.setMenuItems(Arrays.asList(
                    new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0),
                    new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle,
                            UserManager.getInstance().retryLimit))).setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                @Override
                public void onMenuClick(int position) {
                    popup.dismiss();
                    switch (position) {
                        case 0:
                            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_vip_coins");
                            if (purchaseListener != null) {
                                // Purchase action 3 carries no user, unlike the super-like VIP
                                // entry.
                                purchaseListener.onPurchaseAction(3, null);
                            }
                            break;

                        case 1:
                            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_notvip_coins");
                            matchPresenter.rewind(true);
                            break;

                        default:
                            break;
                    }
                }
            }).showBelow(rewindButton);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    rewindButton.setImageResource(R.drawable.selector_btn_cancel);
                }
            });
            // Logged each time the menu opens, in addition to the event logged by each menu
            // choice.
            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_in_home");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after opening the discover page, so the caller does not treat the back
        // press as consumed here.
        if (mode == 1) {
            ChallengeSdk.openDiscoverPage(getContext());
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void initViews() {
        // The inherited setup and loadUserInfo run before any view lookup below.
        super.initViews();
        loadUserInfo();
        titleLayout = rootView.findViewById(R.id.fl_title_in_swipe);
        // From API 23 the title gets a 25dp top margin; on older versions the margin is zero. Both
        // branches cast to RelativeLayout params, so the title's parent must be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            params1.setMargins(0, ResourceUtils.dpToPx(getContext(), 25), 0, 0);
            titleLayout.setLayoutParams(params1);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            titleLayout.setLayoutParams(params);
        }

        goldEntranceLayout = rootView.findViewById(R.id.ll_gold_entrance_in_main_title);
        goldEntranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeLauncher.openGoldCenter(getContext(), "main");
            }
        });

        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Looked up inside the gold entrance layout rather than the root.
        goldCountText = goldEntranceLayout.findViewById(R.id.tv_gold_count);

        rewindButton = rootView.findViewById(R.id.sc_iv_swipe_rewind);
        dislikeButton = rootView.findViewById(R.id.sc_iv_swipe_dislike);
        superLikeLayout = rootView.findViewById(R.id.sc_fl_swipe_super_like);
        superLikeButton = rootView.findViewById(R.id.sc_iv_swipe_super_like);
        superLikeCircleBg = rootView.findViewById(R.id.view_super_like_circle_bg);
        likeButton = rootView.findViewById(R.id.sc_iv_swipe_like);
        // Starts disabled; setLoading later sets the enabled state from its argument.
        rewindButton.setEnabled(false);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRewind();
            }
        });
        // Like and dislike taps only animate the card out. The view's onSwipedRight or
        // onSwipedLeft callback then does the recording, so taps and gestures share one path.
        // Super-like instead calls handleSuperLike directly on the top card.
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchView.swipeLeftOut();
            }
        });
        superLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSuperLike(matchView.getUserAt(0));
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchView.swipeRightOut();
            }
        });
        // goldCountText shows lastStatusSyncTime, capped by formatCappedCount. onDataReady
        // refreshes it.
        goldCountText.setText(FormatUtils.formatCappedCount(UserManager.getInstance().pollTime));
        // Looked up after the button listeners are set; those listeners read matchView only when
        // clicked, by which point it is assigned.
        matchView = rootView.findViewById(R.id.mv_match_view);
        // In onItemClick, position 0 opens the profile, 1 and 2 animate a like or dislike, 3
        // super-likes, and 4 opens the gift selector with request code 10000, which
        // onActivityResult handles.
        matchView.setOnItemTouchListener(new MatchHalfView.OnItemTouchListener() {
            @Override
            public void onItemClick(UserMatchModel model, int position) {
                if (model == null) {
                    return;
                }
                if (position == 0) {
                    openProfile(model);
                } else if (position == 1) {
                    matchView.swipeRightOut();
                } else if (position == 2) {
                    matchView.swipeLeftOut();
                } else if (position == 3) {
                    handleSuperLike(model);
                } else if (position == 4) {
                    ShareHelper.trackEvent("social_homepage_gift_click", "from", "profile");
                    GiftSelectorActivity.startFromFragment(MatchFragmentHalf.this, model.uid, model.userName, model.getHeadImageUrl(),
                            2, 10000);
                }
            }

            @Override
            public void onSwipedLeft(UserMatchModel model) {
                // Left swipes count up and a right swipe resets to zero. Ten left swipes in a row
                // make the count equal 10, which setLoading watches.
                consecutiveSwipes++;
                handleDislike(model);
                showNextMatchDialog();
            }

            @Override
            public void onSwipedRight(UserMatchModel model) {
                consecutiveSwipes = 0;
                handleLike(model);
                showNextMatchDialog();
            }

            // Shows a one-time guide per direction once the drag passes one eighth of the view
            // width. Example: width 1080px gives a threshold of 135px. pendingLikeFlag stops a
            // second dialog from opening while one is up, and swiping stays disabled until a
            // button or a dismissal turns it back on.
            @Override
            public void onSwiping(UserMatchModel model, float deltaX, float deltaY) {
                if (deltaX > 0) {
                    if (deltaX > 0.125 * matchView.getWidth() && !pendingLikeFlag
                            && !ChallengeConfig.isSwipeGuideShown(activity, false)) {
                        LogUtils.info("MatchView", "ShowSwipeRightDialog");
                        // Marked as shown before the dialog appears, so it never appears again for
                        // this direction even if the user backs out.
                        ChallengeConfig.markSwipeGuideShown(activity, false);
                        matchView.setEnableSwiped(false);
                        pendingLikeFlag = true;
                        Dialogs.showNormalTipsWithDismiss(activity, getString(R.string.sc_dialog_new_title_swiperight),
                                String.format(getString(R.string.sc_dialog_new_content_swiperight), matchView.getUserAt(0).userName,
                                        FormatUtils.codePointToString(0x2764)), R.drawable.sc_tips_swipe_like,
                                getString(R.string.sc_dialog_new_button_swiperight_cancel),
                                getString(R.string.sc_dialog_new_button_swiperight_like),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button re-enables swiping and finishes the
                                        // right swipe that the drag started.
                                        matchView.setEnableSwiped(true);
                                        pendingLikeFlag = false;
                                        matchView.swipeRightOut();
                                    }
                                }, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The cancel button's handler is empty, so this dismiss
                                        // listener is what re-enables swiping after a cancel.
                                        matchView.setEnableSwiped(true);
                                        pendingLikeFlag = false;
                                    }
                                }
                        ).setCancelable(false);
                    }
                } else {
                    if (deltaX < -0.125 * matchView.getWidth() && !pendingLikeFlag
                            && !ChallengeConfig.isSwipeGuideShown(activity, true)) {
                        LogUtils.info("MatchView", "ShowSwipeLeftDialog");
                        ChallengeConfig.markSwipeGuideShown(activity, true);
                        matchView.setEnableSwiped(false);
                        pendingLikeFlag = true;
                        // The left-swipe variant has no dismiss listener, so each of its buttons
                        // clears the flag and re-enables swiping itself.
                        Dialogs.showNormalTips(activity, getString(R.string.sc_dialog_new_title_swipeleft),
                                String.format(getString(R.string.sc_dialog_new_content_swipeleft), matchView.getUserAt(0).userName,
                                        FormatUtils.codePointToString(0x1F610)), R.drawable.sc_tips_swipe_dislike,
                                getString(R.string.sc_dialog_new_button_swipeleft_cancel),
                                getString(R.string.sc_dialog_new_button_swipeleft_dislike),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pendingLikeFlag = false;
                                        matchView.setEnableSwiped(true);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pendingLikeFlag = false;
                                        matchView.setEnableSwiped(true);
                                        matchView.swipeLeftOut();
                                    }
                                }
                        ).setCancelable(false);
                    }
                }
            }
        });

        goldCallback = new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean fromInit) {
                // GoldManager can call back at any time, so the callback does nothing once the
                // activity is finishing, the fragment is detached, or the count view is not set.
                if (activity == null || activity.isFinishing() || isDetached() || (goldCountText == null)) {
                    return;
                }
                onDataReady();
            }
        };
        GoldManager.addListener(goldCallback);
    }

    public void showNextMatchDialog() {
        // Snapshot taken once and used by both checks below. Example: size 3 triggers a reload
        // only; size 1 triggers a reload and also hides the cards behind the loading view.
        int remainLikesCount = matchPresenter.getMatchUsers().size();
        UserMatchModel next = matchView.getUserAt(0);
        // A cardType 2 card on top raises purchase action 1, the overload without a user.
        if (next != null && next.cardType == 2) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseAction(1);
            }
        }
        if (remainLikesCount <= 4) {
            matchPresenter.onReload();
        }
        if (matchView.getUserAt(0) == null || remainLikesCount == 1 || remainLikesCount == 0) {
            matchView.setVisibility(View.GONE);
            showLoading();
        }
    }

    private void openProfile(UserMatchModel model) {
        // A cardType 2 card opens the current user's own profile. Any other card opens
        // UserProfileActivity with request code 4387, whose result onActivityResult reads.
        ShareHelper.trackEvent("social_homepage_card_click", "card_type", model.cardType == 2 ? "card_issue" : "card_normal");
        if (model.cardType == 2) {
            startActivity(new Intent(activity, CurrentUserProfileActivity.class));
        } else {
            ShareHelper.trackEvent("social_homepage_other_profile_pv", "from", "home_page");
            UserProfileActivity.Companion.start(this, model.uid, model.userName, model.headImg, model.subType,
                    "show_matcher_profile_from_home", 4387);
        }
    }

    @Override
    public void onTick(long deltaTime) {


    }

    @Override
    public void onStateChanged(int newState) {


    }

    @Override
    public void onUsersLoaded(List<UserMatchModel> allShownUsers) {
        // Needs a non-null list, because size() is read before the emptiness check.
        dismissOverlays(allShownUsers.size());
        if (!CollectionUtils.isEmpty(allShownUsers)) {
            matchView.setUsers(allShownUsers, false);
            matchView.setVisibility(View.VISIBLE);
            goldEntranceLayout.setVisibility(View.VISIBLE);
        } else {
            showIndex(3);
        }
    }

    @Override
    public void showIndex(int type) {
        if (enableAccountDialog != null) {
            enableAccountDialog.dismiss();
        }
        switch (type) {
            case 1:
                networkErrorLayout.setVisibility(View.VISIBLE);
                noUserLayout.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (purchaseListener != null) {
                    purchaseListener.onEmpty();
                }
                findingLayout.setVisibility(View.GONE);
                updateEmptyState(false);
                break;
            case 2:
                goldEntranceLayout.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                hideCardLayout.setVisibility(View.VISIBLE);
                matchView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                noUserLayout.setVisibility(View.GONE);
                findingLayout.setVisibility(View.GONE);
                break;
            case 3:
                hideCardLayout.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                noUserLayout.setVisibility(View.VISIBLE);
                findingLayout.setVisibility(View.GONE);
                updateEmptyState(true);
                break;
            default:
                break;
        }
    }


    @Override
    public void requestMatch() {
        showLoading();
        if (null != matchView) {
            matchView.setUsers(null, true);
            matchView.setVisibility(View.GONE);
            super.requestMatch();
        }
    }

    public void dismissOverlays(final int usersRemaining) {
        if (enableAccountDialog != null && enableAccountDialog.isShowing()) {
            enableAccountDialog.dismiss();
        }
        if (networkErrorLayout.getVisibility() == View.GONE && usersRemaining == 0) {
            noUserLayout.setVisibility(View.VISIBLE);
        }
        // A visible loading view is simply stopped and hidden. Otherwise, if the enabled flag is
        // set, the finding state runs once: it is cleared, and the card view slides up 500px into
        // place over 500ms.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        } else if (enabled) {
            // Cleared so the entrance animation does not run again until something sets the flag
            // back.
            enabled = false;
            bigBackgroundImage.clearAnimation();
            smallBackgroundImage.clearAnimation();
            findingLayout.setVisibility(View.GONE);
            final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
            translateAnimation.setStartTime(200);
            translateAnimation.setDuration(500);
            translateAnimation.setAnimationListener(new AnimationUtils2.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // After the slide, and only when cards remain, the main swipe guidance runs if
                    // it has not been shown, and purchase action 0 fires while the fragment is
                    // visible.
                    if (usersRemaining != 0) {
                        if (!ChallengeConfig.isMainSwipeGuidanceShown(activity)) {
                            onPopupDismiss(null);
                        }
                        if (purchaseListener != null && isUserVisible()) {
                            purchaseListener.onPurchaseAction(0);
                        }
                    }
                }
            });
            matchView.startAnimation(translateAnimation);
        }
        hideCardLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        noUserLayout.setVisibility(View.GONE);
    }

    @Override
    public void onReturnToMatch() {
        // Purchase action 0 fires only while the presenter still holds cards and the fragment is
        // attached.
        if (activity != null && !isDetached() && purchaseListener != null && matchPresenter.getMatchUsers().size() > 0) {
            purchaseListener.onPurchaseAction(0);
        }
    }

    public void onCardDismissed() {
        if (matchPresenter != null) {
            matchPresenter.onRightAnimOut();
        }
    }

    @Override
    public void onUserAdded(UserMatchModel user) {
        addMatchModel(user);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start. When the setting clears, only the hidden-card state is removed;
        // the match view's visibility is left as it was.
        if (ChallengeConfig.getUserSettingConfig(activity).hideMatchCard()) {
            setHideCardVisible(true);
            matchView.setVisibility(View.GONE);
        } else {
            setHideCardVisible(false);
        }
    }

    @Override
    public void showMessage(String message) {
        if (activity != null && !isDetached() && !StringUtils.isEmpty(message)) {
            ToastUtils.show(activity, message);
        }
    }

    @Override
    public void onUserUpdated(UserMatchModel model, int status) {
        if (status == 2) {
            matchView.pushUserFromRight(model);
        } else if (status == 1) {
            matchView.swipeRightOut();
        } else if (status == 4) {
            matchView.pushUserFromLeft(model);
        } else if (status == 3) {
            matchView.swipeLeftOut();
        } else if (status == 5 && !isDetached()) {
            ResourceUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    matchView.swipeRightOut();
                }
            }, 100);
        }
    }

    @Override
    public void onDataReady() {
        // Reads pollTime at each call, so any earlier subtraction shows up here.
        goldCountText.setText(FormatUtils.formatCappedCount(UserManager.getInstance().pollTime));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("MatchFragmentNew", "onResume");
    }

    @Override
    public void showRange(int type, int count) {
        if (isDetached() || activity.isFinishing()) {
            return;
        }
        if (type == 1) {
            Dialogs.showNotEnoughCoinsDialog(activity, count == 0 ? "superlike" : "rewind");
        } else if (type == 2) {
            Rect rect = new Rect();
            rewindButton.getGlobalVisibleRect(rect);
            // The tip is placed at the button's on-screen left edge plus half the rewind width
            // minus 10dp across, and 51dp above the button's top edge.
            Dialogs.showTipsToastRes(activity, rect.left + rewindButton.getWidth() / 2 - ResourceUtils.dpToPx(activity, 10),
                    rect.top - ResourceUtils.dpToPx(activity, 51));
            // Example: pollTime 100 and retryLimit 20 leave 80, which the listeners then see.
            UserManager.getInstance().pollTime -= UserManager.getInstance().retryLimit;
            GoldManager.notifyListeners(true);
        } else if (type == 3) {
            if (isDetached() || AndroidUtils.isActivityDead(activity)) {
                return;
            }
            final ImageView coinIcon = rootView.findViewById(R.id.iv_swipe_gold_coin);
            if (goldCoinPopup == null) {
                // count is used only when the toast is created. A repeat call while a toast exists
                // re-shows that toast with its original count.
                goldCoinPopup = new MoreLikesToast(activity, count);
                // The toast takes neither focus nor touch events.
                goldCoinPopup.setFocusable(false);
                goldCoinPopup.setTouchable(false);
                goldCoinPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On dismiss the coin icon bounces between -2dp and 0 twice over 800ms.
                        // Clearing the field lets the next type 3 call build a fresh toast.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(coinIcon, "translationY",
                                ResourceUtils.dpToPx(activity, -2), ResourceUtils.dpToPx(activity, 0),
                                ResourceUtils.dpToPx(activity, -2), ResourceUtils.dpToPx(activity, 0));
                        objectAnimator.setDuration(800);
                        objectAnimator.start();
                        goldCoinPopup = null;
                    }
                });
            }
            goldCoinPopup.showBelow(goldEntranceLayout);
        } else if (type == 4) {
            showUpdatePhotoTips();
        } else if (type == 7) {
            showSuperLikeTips(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSuperLikeDialog();
                }
            });
        } else if (type == 11) {
            completeProfile();
        } else if (type == 12) {
            UserManager.getInstance().setHeadImageIllegal(true);
            ChallengeConfig.disableConfigFlag(activity, "user_profile_update");
            startActivityForResult(new Intent(activity, HeadImageEditActivity.class), 2);
        } else if (type == 9) {
            showRewindTips();
        } else if (type == 6) {
            showFindUserTips();
        } else if (type == 13) {
            // Same pattern as type 2, but subtracting maxCacheSize, the price shown on the
            // super-like coin menu.
            UserManager.getInstance().pollTime -= UserManager.getInstance().maxCacheSize;
            GoldManager.notifyListeners(true);
        } else if (type == 14) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseAction(count, matchView.getUserAt(0));
            }
        } else if (type == 10) {
            Toast.makeText(activity, ResourceUtils.getString(activity, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
            ShareHelper.trackEvent("loginpage_from", "from", "socialpage");

            // Login starts with jumpToMatch false and fromPage "invalid", under request code 1.
            LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
            info.jumpToMatch = false;
            info.fromPage = "invalid";
            ActivityNavigator.startActivityForResultFromFragment(this, LoginActivity.class, info, 1);
        } else if (type == 5) {
            showOtherInfoTips();
        } else if (type == 8) {
            showChatQuitDialog();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the inherited teardown, pairing with addListener in initViews, so no
        // callback reaches a destroyed view.
        GoldManager.removeListener(goldCallback);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A toast still on screen is dismissed so it does not outlive the fragment.
        if (goldCoinPopup != null && goldCoinPopup.isShowing()) {
            goldCoinPopup.dismiss();
            goldCoinPopup = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gift result: receiveRewards defaults to 0 and is subtracted from pollTime. Example:
        // pollTime 50 and rewards 10 give 40.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int rewards = data.getIntExtra("receiveRewards", 0);
                UserManager.getInstance().pollTime -= rewards;
                GoldManager.notifyListeners(true);
            }
        } else if (requestCode == 4387) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Profile result. click_type 1 or 2 likes or dislikes the top card after 200ms,
                // and 3 super-likes it. Then a new image_url updates the top card, and
                // gift_clicked plays a hint on it.
                int clickType = data.getIntExtra("click_type", -1);
                String newPic = data.getStringExtra("image_url");
                boolean isGiftClicked = data.getBooleanExtra("gift_clicked", false);
                if (clickType == 0) {
                    LogUtils.info("MatchProfileVIew", "Click image");
                } else if (clickType == 1) {
                    // This return ends the whole method, so the image and gift steps below are
                    // skipped too.
                    if (matchView.getUserAt(0) == null || StringUtils.isEmpty(matchView.getUserAt(0).uid)) {
                        return;
                    }
                    trackLike(true, true);
                    // The 200ms delay lets the returning screen settle. The runnable checks
                    // attachment again because the activity may finish in the meantime.
                    ResourceUtils.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && (activity != null) && !activity.isFinishing()) {
                                matchView.swipeRightOut();
                            }
                        }
                    }, 200L);
                } else if (clickType == 2) {
                    if (matchView.getUserAt(0) == null || StringUtils.isEmpty(matchView.getUserAt(0).uid)) {
                        return;
                    }
                    trackDislike(true, true);
                    ResourceUtils.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && (activity != null) && !activity.isFinishing()) {
                                matchView.swipeLeftOut();
                            }
                        }
                    }, 200L);
                } else if (clickType == 3) {
                    ShareHelper.trackEvent("social_homepage_superlike", "from", "click_in_other");
                    handleSuperLike(matchView.getUserAt(0));
                }
                if (!TextUtils.isEmpty(newPic)) {
                    UserMatchModel matchModel = matchView.getUserAt(0);
                    if (matchModel == null) {
                        // A missing top card also ends the method here, skipping the gift hint.
                        return;
                    }
                    matchModel.headImg = newPic;
                    matchView.layoutItem(0);
                }
                if (isGiftClicked) {
                    matchView.getItemView(0).playHint();
                }
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The rewind button's enabled state follows the argument directly.
        rewindButton.setEnabled(loading);
        // Fires on every call while the counter is exactly 10. An eleventh left swipe moves past
        // 10, and any right swipe resets the counter.
        if (consecutiveSwipes == 10 && purchaseListener != null) {
            purchaseListener.onPurchaseAction(2);
        }
    }

    @Override
    public void onCardReset() {
    }

    @Override
    public Context getActivityContext() {
        return activity;
    }

    @Override
    public void onMatchAnimationEnd() {
        matchView.swipeLeftOut();
    }

    @Override
    public void onSwipeStart() {
        matchView.swipeRightOut();
    }

    public void showSuperLikeDialog() {
        // Shows the ring behind the super-like button and keeps its pulse animator in
        // circleAnimator.
        superLikeCircleBg.setVisibility(View.VISIBLE);
        circleAnimator = AnimationUtils2.createPulseAnimator(superLikeCircleBg);
        circleAnimator.start();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Moves the user at currentMatch to the front and keeps the rest in their original order.
     * Example: [A,B,C] with currentMatch 2 gives [C,A,B]; an index outside the list gives a plain
     * copy. Only onViewCreated reads the result, so this takes effect only when called before the
     * view is created.
     */
    public void promoteMatch(int currentMatch, List<UserMatchModel> allShownUser) {
        if (!CollectionUtils.isEmpty(allShownUser)) {
            pendingMatches = new ArrayList<>();
            for (int i = 0; i < allShownUser.size(); i++) {
                if (i == currentMatch) {
                    pendingMatches.add(0, allShownUser.get(i));
                } else {
                    pendingMatches.add(allShownUser.get(i));
                }
            }
        }
    }
}
