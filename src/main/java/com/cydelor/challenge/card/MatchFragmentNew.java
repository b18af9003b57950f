/*
 * Shows a stack of match cards and turns swipes and taps into like, dislike, super-like, rewind,
 * gift and profile actions, which it passes to a MatchCardPresenterImpl that it builds in
 * onCreateView. The presenter answers through the MatchDataCallback methods, chiefly
 * onUsersLoaded, showIndex, onUserUpdated and showRange, which switch panels, move cards or open
 * dialogs and other screens. The gold count in the title is drawn from UserManager.pollTime. After
 * paid actions that value is lowered here, and GoldManager.notifyListeners then redraws the count
 * through the callback registered in initViews. The presenter must exist before onViewCreated runs
 * initViews, refreshMatchView and onRightAnimOut, and the views found in initViews must exist
 * before any callback touches them.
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
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.gold.TaskCenterActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.match.MoreLikesToast;
import com.cydelor.challenge.server.model.GoldCoinMenu;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.DateUtils;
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

import java.util.Arrays;
import java.util.List;

public class MatchFragmentNew extends BaseMatchFragment implements MatchDataCallback {
    FrameLayout titleContainer;
    MatchViewNew matchView;
    ImageView rewindButton;
    LinearLayout goldEntrance;
    TextView goldCountText;
    /**
     * Created on demand in showRange type 3 and set back to null by its own dismiss listener, so
     * each later type 3 call with no popup still alive builds a new one.
     */
    private MoreLikesToast coinFlyPopup;
    /** Added in initViews and removed in onDestroyView, so each view has one. */
    private GoldManager.GoldCallback goldCallback;
    /**
     * The view that the super-like coin menu is shown above. A super-like tap sets it, and
     * handleSuperLike fills it from matchView when it is still null, as on the profile-result
     * path.
     */
    private View superLikeAnchor;
    /**
     * Each left swipe raises this and each right swipe resets it to 0, so it counts consecutive
     * left swipes; setLoading reacts only when it equals exactly 10.
     */
    private int swipeRightCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sc_fragment_layout_page_match_new, container, false);
        // The presenter is built here rather than in onViewCreated, so it already exists when
        // initViews and the later presenter calls in onViewCreated run.
        matchPresenter = new MatchCardPresenterImpl(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks up every view the callbacks use, so it has to run before
        // refreshMatchView and before the presenter is told to proceed through onRightAnimOut, the
        // same call onSwipeStart makes.
        initViews();
        refreshMatchView();
        matchPresenter.onRightAnimOut();
    }

    /**
     * Spends a super-like in one of four ways. The first time, it shows a guidance dialog. When
     * free plus bought super-likes remain, it calls onMatchResult(user, 3, false). VIP users with
     * none left call onMatchResult(user, 3, true). Everyone else gets a two-item coin menu. A top
     * card with cardType 2 and no super-likes left goes straight to onMatchResult with false.
     * Example: superLikeNum 0 plus buySuperLikeNum 0 gives 0, which is <= 0, so the no-quota
     * branch runs.
     */
    private void handleSuperLike(final UserMatchModel user) {
        if (ClickUtils.isFastClick() || user == null) {
            return;
        }
        stopAnimators();
        if (ChallengeConfig.isSuperLikeGuidance(activity)) {// 超级喜欢提示
            showSuperLikeNewMatchDialog(activity, matchView.getUser(0));
            // The guidance flag is cleared right after the dialog is shown, so that dialog appears
            // once and later calls take the count-based branches.
            ChallengeConfig.dismissSuperLikeGuidance(activity);
        } else if (UserManager.getInstance().defaultInitResult.superLikeNum
                + UserManager.getInstance().defaultInitResult.buySuperLikeNum <= 0) {
            if (matchView.getUser(0).cardType == 2) {
                matchPresenter.onMatchResult(user, 3, false);
                return;
            }
            // 没有可用的超级喜欢次数
            if (UserManager.getInstance().isVip()) {
                matchPresenter.onMatchResult(user, 3, true);
            } else {
                // The anchor is null when this method is reached from onActivityResult before any
                // super-like tap has set it.
                if (superLikeAnchor == null) {
                    superLikeAnchor = matchView.getSuperLikeItem();
                }
                // The icon is swapped while the menu is open, and the dismiss listener below puts
                // icon_star back whichever item, if any, was chosen.
                matchView.getSuperLikeItem().setImageResource(R.drawable.icon_interact_match);
                final CoinMenuPopup popup = new CoinMenuPopup(getContext());
                // Item 0 carries the VIP icon with 0, and item 1 the coin icon with
                // UserManager.maxCacheSize. showRange type 13 later subtracts that same
                // maxCacheSize from the gold balance.
                popup.setMenuItems(Arrays.asList(new GoldCoinMenu[]{
                        new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0),
                        new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle,
                                UserManager.getInstance().maxCacheSize)
                }))
                        .setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                            @Override
                            public void onMenuClick(int position) {
                                popup.dismiss();// 可以立即dismiss掉
                                switch (position) {
                                    case 0:
                                        ShareHelper.trackEvent("social_homepage_superlike", "from", "click_vip_coins");
                                        //展示 充值金币
                                        if (purchaseListener != null) {
                                            // Purchase action 2 receives the current top card, not
                                            // the user passed to handleSuperLike.
                                            purchaseListener.onPurchaseAction(2, matchView.getUser(0));
                                        }
                                        break;
                                    case 1:
                                        ShareHelper.trackEvent("social_homepage_superlike", "from", "click_notvip_coins");
                                        // The coin choice uses the same action code 3 as a free
                                        // super-like, but with the flag set to true.
                                        matchPresenter.onMatchResult(user, 3, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .showAbove(superLikeAnchor);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        matchView.getSuperLikeItem().setImageResource(R.drawable.icon_star);
                    }
                });
            }
        } else {
            matchPresenter.onMatchResult(user, 3, false);
        }
    }

    /**
     * Before it likes, it resets the daily quotas whenever userLocale no longer equals today's
     * date. Example: if userLocale holds the previous day, superLikeNum and likeNum go back to
     * their configured limits and userLocale becomes today, so the reset happens at most once per
     * day.
     */
    private void handleLike(final UserMatchModel user) {
        if (user == null) {
            return;
        }
        stopAnimators();
        if (!userLocale.equals(DateUtils.getTodayDate())) {
            userLocale = DateUtils.getTodayDate();
            UserManager.getInstance().defaultInitResult.superLikeNum = ChallengeConfig.getSuperLikeLimit(activity);
            UserManager.getInstance().defaultInitResult.likeNum = ChallengeConfig.getLikeLimit(activity);
        }
        // A user whose profile still needs setup does not send the like: onUserUpdated(user, 2)
        // pushes the card back in from the right, and completeProfile opens the profile step.
        if (UserManager.getInstance().needsProfileSetup(activity)) {
            onUserUpdated(user, 2);
            completeProfile();
        } else {
            matchPresenter.onMatchResult(user, 1, false);
        }
    }

    /**
     * A dislike is action code 2 with no paid flag; null users are ignored, as in handleLike.
     */
    private void handleDislike(final UserMatchModel user) {
        if (user == null) {
            return;
        }
        stopAnimators();
        matchPresenter.onMatchResult(user, 2, false);
    }

    /**
     * Handles the rewind button. The first press shows a guidance dialog whose second button
     * rewinds without coins. Later presses rewind directly when free plus bought rewinds are above
     * 0 or the user is VIP; otherwise they open a coin menu below the button. Example: cancelNum
     * 0, buyCancelNum 0 and no VIP give 0 > 0 false, so the menu opens.
     */
    private void showNextMatchDialog() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        stopAnimators();
        if (ChallengeConfig.isCancelGuidance(activity)) {// 没有提示过撤销提示
            // The first listener has an empty body; only the second one calls rewind and sends the
            // tracking event.
            Dialogs.showRewindDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            matchPresenter.rewind(false);
                            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_in_home");
                        }
                    }, null);
            // The guidance flag is cleared just after the dialog opens, so later presses go to the
            // count check.
            ChallengeConfig.dismissCancelGuidance(activity);
        } else {
            if (UserManager.getInstance().defaultInitResult.cancelNum
                    + UserManager.getInstance().defaultInitResult.buyCancelNum > 0
                    || UserManager.getInstance().isVip()) {
                matchPresenter.rewind(false);
            } else {
                rewindButton.setImageResource(R.drawable.icon_interact_undo);
                final CoinMenuPopup popup = new CoinMenuPopup(activity);
                // Item 1 carries UserManager.retryLimit, the same amount showRange type 2
                // subtracts from the gold balance.
                popup.setMenuItems(Arrays.asList(new GoldCoinMenu[]{
                        new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0),
                        new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle,
                                UserManager.getInstance().retryLimit)
                }))
                        .setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                            @Override
                            public void onMenuClick(int position) {
                                popup.dismiss();// 可以立即dismiss掉
                                switch (position) {
                                    case 0:
                                        ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_vip_coins");
                                        //展示 充值金币
                                        if (purchaseListener != null) {
                                            // Rewind purchases pass action 3 and no card.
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
                        })
                        .showBelow(rewindButton);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        rewindButton.setImageResource(R.drawable.selector_btn_cancel);
                    }
                });
            }
            // This event is sent for every press outside the guidance branch, whether the rewind
            // ran directly or only the menu opened.
            ShareHelper.trackEvent("social_homepage_rewind_valid_click", "from", "click_in_home");
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void initViews() {
        super.initViews();
        loadUserInfo();
        titleContainer = rootView.findViewById(R.id.fl_title_in_swipe);
        // From API 23 (M) on, the title container gets a 25dp top margin; on older versions its
        // top margin is set to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            param.setMargins(0, ResourceUtils.dp2px(getContext(), 25), 0, 0);
            titleContainer.setLayoutParams(param);
        } else {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            titleContainer.setLayoutParams(param);
        }
        rewindButton = rootView.findViewById(R.id.iv_rewind_in_main_title);
        // The rewind button starts disabled; setLoading(b) is the only place in this class that
        // enables it.
        rewindButton.setEnabled(false);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextMatchDialog();
            }
        });
        goldEntrance = rootView.findViewById(R.id.ll_gold_entrance_in_main_title);
        goldEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeLauncher.openGoldCenter(getContext(), "main");
            }
        });
        goldCountText = goldEntrance.findViewById(R.id.tv_gold_count);
        // The initial gold text uses the same formatting as onDataReady, so both show the balance
        // the same way.
        String gold = FormatUtils.formatCappedCount(UserManager.getInstance().pollTime);
        goldCountText.setText(gold);

        matchView = rootView.findViewById(R.id.mv_match_view);
        // Item taps are routed by index: 0 opens the profile, 1 and 2 only start the right or left
        // fly-out, 3 spends a super-like and 4 opens the gift picker.
        matchView.setOnItemTouchListener(new MatchViewNew.SwipeListener() {
            @Override
            public void onItemClick(UserMatchModel model, int index) {
                if (model == null) {
                    return;
                }
                if (index == 0) {//查看用户详情
                    openCardProfile(model);
                } else if (index == 1) { //点击喜欢
                    matchView.animateOutRight();
                } else if (index == 2) { //点击差评
                    matchView.animateOutLeft();
                } else if (index == 3) { //超级喜欢
                    // The anchor is refreshed from the current super-like item on every tap,
                    // before handleSuperLike reads it.
                    superLikeAnchor = matchView.getSuperLikeItem();
                    handleSuperLike(model);
                } else if (index == 4) {
                    ShareHelper.trackEvent("social_homepage_gift_click", "from", "profile");
                    // Request code 10000 is checked in onActivityResult, which subtracts the
                    // returned receiveRewards from the gold balance.
                    GiftSelectorActivity.startFromFragment(MatchFragmentNew.this,
                            model.uid, model.userName, model.getHeadImageUrl(),
                            2, 10000);
                }
            }

            @Override
            public void onSwipedLeft(UserMatchModel user) {
                swipeRightCount++;
                handleDislike(user);
                // Called after every swipe in either direction, so list refilling and the
                // empty-state check follow each card.
                showEnableAccountDialog();
            }

            @Override
            public void onSwipedRight(UserMatchModel user) {
                swipeRightCount = 0;
                handleLike(user);
                showEnableAccountDialog();
            }

            @Override
            public void onSwiping(UserMatchModel user, float deltaX, float deltaY) {
                // The first drag past one eighth of the view width in each direction shows a
                // one-time guide dialog. Example: for a width of 800px the limits are 100 and
                // -100, so a deltaX of 120 opens the right-swipe guide and -120 the left one. The
                // flag is marked shown before the dialog opens, so it will not appear again even
                // if the dialog is dismissed.
                if (deltaX > 0) {
                    float CAN_BE_SWIPED_DISTANCE_X = 0.125f * matchView.getWidth();
                    if (deltaX > CAN_BE_SWIPED_DISTANCE_X && !pendingLikeFlag
                            && !ChallengeConfig.isSwipeGuideShown(activity, false)) {
                        LogUtils.log("MatchView", "ShowSwipeRightDialog");
                        ChallengeConfig.markSwipeGuideShown(activity, false);
                        matchView.setEnableSwiped(false);
                        // pendingLikeFlag and the disabled swiping stop further drag events from
                        // opening a second dialog while this one is up.
                        pendingLikeFlag = true;
                        // The right-swipe dialog has a dismiss listener that re-enables swiping,
                        // which is why its cancel button can stay empty.
                        Dialogs.showNormalTipsWithDismiss(activity,
                                getString(R.string.sc_dialog_new_title_swiperight),
                                String.format(getString(R.string.sc_dialog_new_content_swiperight),
                                        matchView.getUser(0).userName,
                                        FormatUtils.codePointToString(0x2764)),
                                R.drawable.sc_tips_swipe_like,
                                getString(R.string.sc_dialog_new_button_swiperight_cancel),
                                getString(R.string.sc_dialog_new_button_swiperight_like),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        matchView.setEnableSwiped(true);
                                        pendingLikeFlag = false;
                                        // Confirming finishes the like by flying the card out to
                                        // the right, after swiping has been re-enabled.
                                        matchView.animateOutRight();
                                    }
                                },
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        matchView.setEnableSwiped(true);
                                        pendingLikeFlag = false;
                                    }
                                }).setCancelable(false);
                    }
                } else {
                    float CAN_BE_SWIPED_DISTANCE_X = -0.125f * matchView.getWidth();
                    if (deltaX < CAN_BE_SWIPED_DISTANCE_X && !pendingLikeFlag
                            && !ChallengeConfig.isSwipeGuideShown(activity, true)) {
                        LogUtils.log("MatchView", "ShowSwipeLeftDialog");
                        ChallengeConfig.markSwipeGuideShown(activity, true);
                        matchView.setEnableSwiped(false);
                        pendingLikeFlag = true;
                        // This dialog has no dismiss listener, so both of its buttons reset the
                        // flag and re-enable swiping themselves.
                        Dialogs.showNormalTips(activity,
                                getString(R.string.sc_dialog_new_title_swipeleft),
                                String.format(getString(R.string.sc_dialog_new_content_swipeleft),
                                        matchView.getUser(0).userName,
                                        FormatUtils.codePointToString(0x1F610)),
                                R.drawable.sc_tips_swipe_dislike,
                                getString(R.string.sc_dialog_new_button_swipeleft_cancel),
                                getString(R.string.sc_dialog_new_button_swipeleft_dislike),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pendingLikeFlag = false;
                                        matchView.setEnableSwiped(true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pendingLikeFlag = false;
                                        matchView.setEnableSwiped(true);
                                        matchView.animateOutLeft();
                                    }
                                }).setCancelable(false);
                    }
                }
            }
        });

        //初始化金币数
        goldCallback = new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                if (activity == null || activity.isFinishing() || isDetached() || goldCountText == null) {
                    return;
                }
                onDataReady();
            }
        };
        GoldManager.addListener(goldCallback);

    }

    /**
     * Despite its name, it opens no dialog itself. When the top card has cardType 2 it calls
     * purchase action 1. It asks the presenter to reload when 4 or fewer users remain, and it
     * hides the cards and shows loading when there is no top card or 1 or 0 users are left.
     * Example: size 4 only reloads, while size 1 reloads and also hides. The size is read once,
     * before any reload.
     */
    public void showEnableAccountDialog() {
        int size = matchPresenter.getMatchUsers().size();
        UserMatchModel user = matchView.getUser(0);
        if (user != null && user.cardType == 2) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseAction(1);
            }
        }
        if (size <= 4) {
            matchPresenter.onReload();
        }
        if (matchView.getUser(0) == null || size == 1
                || size == 0) {
            matchView.setVisibility(View.GONE);
            showLoading();
        }
    }

    /**
     * A cardType 2 card opens the current user's own profile with no result. Other cards open
     * UserProfileActivity with request code 4387, whose result onActivityResult turns into like,
     * dislike, super-like, image or gift updates.
     */
    private void openCardProfile(UserMatchModel model) {

        ShareHelper.trackEvent("social_homepage_card_click",
                "card_type", model.cardType == 2 ? "card_issue" : "card_normal");

        if (model.cardType == 2) {
            Intent intent = new Intent(activity, CurrentUserProfileActivity.class);
            startActivity(intent);
            return;
        }
        ShareHelper.trackEvent("social_homepage_other_profile_pv", "from", "home_page");
        UserProfileActivity.Companion.start(this, model.uid, model.userName, model.headImg, model.subType,
                "show_matcher_profile_from_home", 4387);
    }

    @Override
    public void onTick(long timeLeft) {
    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * MatchDataCallback
     */
    @Override
    public void onUsersLoaded(List<UserMatchModel> users) {
        // users must not be null, since size() is called before the empty check; dismissPanels
        // runs first so loading and error panels are cleared before the cards are shown.
        dismissPanels(users.size());
        if (!CollectionUtils.isEmpty(users)) {
            matchView.setUsers(users, false);
            goldEntrance.setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.VISIBLE);
        } else {// 没有查询到数据
            // An empty list falls through to showIndex(3), the no-user panel.
            showIndex(3);
        }
    }

    @Override
    public void showIndex(int index) {
        // Any open enable-account dialog is closed for every index, including ones the switch does
        // not handle.
        if (enableAccountDialog != null) {
            enableAccountDialog.dismiss();
        }
        switch (index) {
            case 1: {
                // 无网络
                networkErrorLayout.setVisibility(View.VISIBLE);
                noUserLayout.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (purchaseListener != null) {
                    purchaseListener.onEmpty();
                }
                findingLayout.setVisibility(View.GONE);
                updateEmptyState(false);
            }
            break;
            case 2: {
                // Loading
                goldEntrance.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                hideCardLayout.setVisibility(View.VISIBLE);
                matchView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                noUserLayout.setVisibility(View.GONE);
                findingLayout.setVisibility(View.GONE);
            }
            break;
            case 3: {
                // This case leaves loadingLayout and the title buttons as they are and only swaps
                // the card view for the no-user panel.
                hideCardLayout.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                noUserLayout.setVisibility(View.VISIBLE);
                findingLayout.setVisibility(View.GONE);
                updateEmptyState(true);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void requestMatch() {
        // Loading is shown even when matchView is still null, but the cards are cleared and
        // super.requestMatch runs only after initViews has found the view.
        showLoading();
        if(matchView != null) {
            matchView.setUsers(null, true);
            matchView.setVisibility(View.GONE);
            super.requestMatch();
        }
    }

    /**
     * Closes the enable-account dialog and removes the loading state. If no loading layout was
     * showing and the inherited enabled flag is set, it clears that flag, stops the background
     * animations and slides the cards into place. It ends by hiding the hide-card, network-error
     * and no-user panels.
     */
    public void dismissPanels(int userSize) {
        if (enableAccountDialog != null && enableAccountDialog.isShowing()) {
            enableAccountDialog.dismiss();
        }
        //无网络
        if (networkErrorLayout.getVisibility() == View.GONE && userSize == 0) {
            //数据为空
            noUserLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        } else if (enabled) {
            enabled = false;
            //回到匹配页面
            bigBackgroundImage.clearAnimation();
            smallBackgroundImage.clearAnimation();
            findingLayout.setVisibility(View.GONE);

            // With ABSOLUTE values, the card view moves from 500 pixels below its place up to 0 on
            // the Y axis, with no X movement, over 500ms.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 500.0f,
                    Animation.ABSOLUTE, 0.0f);
            animation.setStartTime(200L);
            animation.setDuration(500L);
            animation.setAnimationListener(new AnimationUtils2.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // userSize is read when the animation ends; with 0 users neither the swipe
                    // guidance nor purchase action 0 is triggered.
                    if (userSize != 0) {
                        //匹配到用户时才显示滑动效果
                        if (ChallengeConfig.isMainSwipeGuidance(activity)) {
                            onPopupDismiss(null);
                        }
                        // Purchase action 0 runs only while the fragment is visible to the user.
                        if (purchaseListener != null && isUserVisible()) {
                            purchaseListener.onPurchaseAction(0);
                        }
                    }
                }
            });
            matchView.startAnimation(animation);
        }
        hideCardLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        noUserLayout.setVisibility(View.GONE);
    }

    @Override
    public void onReturnToMatch() {
        // Purchase action 0 is sent only when the presenter still holds at least one user.
        if (activity == null || isDetached()) {
            return;
        }
        if (purchaseListener != null) {
            int size = matchPresenter.getMatchUsers().size();
            if (size > 0) {
                purchaseListener.onPurchaseAction(0);
            }
        }
    }

    @Override
    public void onSwipeStart() {
        // The null check covers calls made before onCreateView has built the presenter.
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
        // The hide-card setting is read again on every start; turning it off only hides the
        // hide-card layer and does not make matchView visible again.
        if (ChallengeConfig.getUserSettingConfig(activity).hideMatchCard()) {
            setHideCardVisible(true);
            matchView.setVisibility(View.GONE);
        } else {
            setHideCardVisible(false);
        }
    }

    @Override
    public void showMessage(String message) {
        // Empty messages and messages that arrive after detaching are dropped.
        if (activity != null && !isDetached() && !StringUtils.isEmpty(message)) {
            ToastUtils.show(activity, message);
        }
    }

    /**
     * @param model       用户类型
     * @param actionCode 动作类型
     */
    @Override
    public void onUserUpdated(UserMatchModel model, int actionCode) {
        // Codes: 2 pushes the card back in from the right, 4 from the left, 1 flies it out right
        // and 3 out left. Code 5 flies it out right 100ms later, and the detached check happens
        // when the task is posted, not when it runs. handleLike uses 2 to return a card whose like
        // was held back.
        if (actionCode == 2) {
            matchView.pushFromRight(model);
        } else if (actionCode == 1) {
            matchView.animateOutRight();
        } else if (actionCode == 4) {
            matchView.pushFromLeft(model);
        } else if (actionCode == 3) {
            matchView.animateOutLeft();
        } else if (actionCode == 5 && !isDetached()) {
            ResourceUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    matchView.animateOutRight();
                }
            }, 100);
        }
    }

    @Override
    public void onDataReady() {//更新积分
        // Runs on every GoldManager notification through goldCallback, so local changes to
        // pollTime appear here.
        String gold = FormatUtils.formatCappedCount(UserManager.getInstance().pollTime);
        goldCountText.setText(gold);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("MatchFragmentNew", "onResume");
    }

    @Override
    public void showRange(int type, int count) {
        // Requests that arrive after detaching or while the activity is finishing are ignored.
        if (isDetached() || activity.isFinishing()) {
            return;
        }
        if (type == 1) {
            // For type 1, count 0 labels the not-enough-coins dialog as a super-like and any other
            // count as a rewind.
            String from = count == 0 ? "superlike" : "rewind";
            Dialogs.showNotEnoughCoinsDialog(activity, from);
        } else if (type == 2) {
            Rect rect = new Rect();
            rewindButton.getGlobalVisibleRect(rect);
            // The tip is placed at the button's on-screen left edge plus half its width minus
            // 10dp across, and 51dp above the button's top edge.
            Dialogs.showTipsToastRes(activity, rect.left + rewindButton.getWidth() / 2 - ResourceUtils.dp2px(activity, 10),
                    rect.top - ResourceUtils.dp2px(activity, 51));
            // The balance is lowered locally by retryLimit, the rewind coin price, and every
            // listener is told to redraw. Example: pollTime 100 and retryLimit 20 leave 80 shown.
            UserManager.getInstance().pollTime -= (long) UserManager.getInstance().retryLimit;
            GoldManager.notifyListeners(true);
        } else if (type == 3) {
            if (isDetached() || AndroidUtils.isActivityDead(activity)) {
                return;
            }
            final ImageView coinIcon = rootView.findViewById(R.id.iv_swipe_gold_coin);
            // count is used only when the popup is created; while an earlier popup still exists it
            // is shown again with its original count.
            if (coinFlyPopup == null) {
                coinFlyPopup = new MoreLikesToast(activity, count);
                coinFlyPopup.setFocusable(false);
                coinFlyPopup.setTouchable(false);
                coinFlyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // When the popup closes, the coin icon bounces to -2dp and back twice over
                        // 800ms, and the field is cleared so the next type 3 builds a new popup.
                        ObjectAnimator shoutsGoldAnimator = ObjectAnimator.ofFloat(coinIcon, "translationY",
                                new float[]{ResourceUtils.dp2px(activity, -2), ResourceUtils.dp2px(activity, 0)
                                        , ResourceUtils.dp2px(activity, -2), ResourceUtils.dp2px(activity, 0)});
                        shoutsGoldAnimator.setDuration(800);
                        shoutsGoldAnimator.start();
                        coinFlyPopup = null;
                    }
                });
            }
            coinFlyPopup.showBelow(goldEntrance);
        } else if (type == 4) {
            showUpdatePhotoTips();
        } else if (type == 7) {
            showSuperLikeTips(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    matchView.showSuperLike();
                }
            });
        } else if (type == 11) {
            completeProfile();
        } else if (type == 12) {
            // The head image is marked illegal and the profile-update state is cleared before the
            // editor opens with request code 2.
            UserManager.getInstance().setHeadImageIllegal(true);
            ChallengeConfig.clearUserProfileUpdate(activity);
            Intent intent = new Intent(activity, HeadImageEditActivity.class);
            startActivityForResult(intent, 2);
        } else if (type == 9) {
            showRewindTips();
        } else if (type == 6) {
            showFindUserTips();
        } else if (type == 13) {
            Rect rect = new Rect();
            matchView.getSuperLikeItem().getGlobalVisibleRect(rect);
            // Positioned like the type 2 tip, but over the super-like item and with a 12dp offset
            // instead of 10dp.
            Dialogs.showTipsToastRes(activity,
                    rect.left + matchView.getSuperLikeItem().getWidth() / 2 - ResourceUtils.dp2px(activity, 12),
                    rect.top - ResourceUtils.dp2px(activity, 51));
            // The super-like coin price, maxCacheSize, is subtracted the same way as the rewind
            // price in type 2.
            UserManager.getInstance().pollTime -= (long) UserManager.getInstance().maxCacheSize;
            GoldManager.notifyListeners(true);
        } else if (type == 14) {
            if (purchaseListener != null) {
                // For type 14, count itself is passed on as the purchase action code, together
                // with the top card.
                purchaseListener.onPurchaseAction(count, matchView.getUser(0));
            }
        } else if (type == 10) {
            Toast.makeText(this.activity, ResourceUtils.getString(activity, R.string.text_token_invalid),
                    Toast.LENGTH_SHORT).show();
            ShareHelper.trackEvent("loginpage_from", "from", "socialpage");
            LoginActivity.ActivityBundleInfo bundleInfo = new LoginActivity.ActivityBundleInfo();
            // The login screen is told not to jump back to matching, and its result returns with
            // request code 1.
            bundleInfo.jumpToMatch = false;
            bundleInfo.fromPage = "invalid";
            ActivityNavigator.startActivityForResultFromFragment(MatchFragmentNew.this, LoginActivity.class, bundleInfo, 1);
        } else if (type == 5) {
            showOtherInfoTips();
        } else if (type == 8) {
            showChatQuitDialog();
        }
    }

    @Override
    public void onDestroyView() {
        GoldManager.removeListener(goldCallback);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only a popup that is still showing is dismissed here; onDestroyView has already removed
        // the gold listener.
        if (coinFlyPopup != null && coinFlyPopup.isShowing()) {
            coinFlyPopup.dismiss();
            coinFlyPopup = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gift result: the receiveRewards extra, defaulting to 0, is subtracted from the balance
        // and the count is redrawn; a missing extra leaves the balance unchanged.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int coins = data.getIntExtra("receiveRewards", 0);
                    UserManager.getInstance().pollTime -= (long) coins;
                    GoldManager.notifyListeners(true);
                }
            }
        } else if (requestCode == 4387) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // click_type defaults to -1, which matches no branch, so only the image and
                    // gift updates below can apply.
                    int clickType =
                            data.getIntExtra("click_type", -1);
                    String imageUrl = data.getStringExtra("image_url");
                    boolean giftClicked = data.getBooleanExtra("gift_clicked", false);
                    if (clickType == 0) {       //点击头像
                        LogUtils.log("MatchProfileVIew", "Click image");
                    } else if (clickType == 1) { //喜欢
                        // With no top card or an empty uid, the method returns here and also skips
                        // the image and gift updates below.
                        if (matchView.getUser(0) == null
                                || StringUtils.isEmpty(matchView.getUser(0).uid)) {
                            return;
                        }
                        trackLike(true, true);
                        // The fly-out is delayed by 200ms, and the runnable checks again that the
                        // fragment and activity are still alive before animating.
                        ResourceUtils.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached()
                                        && activity != null
                                        && !activity.isFinishing()) {
                                    matchView.animateOutRight();
                                }
                            }
                        }, 200);
                    } else if (clickType == 2) {//差评
                        if (matchView.getUser(0) == null
                                || StringUtils.isEmpty(matchView.getUser(0).uid)) {
                            return;
                        }
                        trackDislike(true, true);
                        ResourceUtils.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached()
                                        && activity != null
                                        && !activity.isFinishing()) {
                                    matchView.animateOutLeft();
                                }
                            }
                        }, 200);
                    } else if (clickType == 3) {
                        ShareHelper.trackEvent("social_homepage_superlike", "from", "click_in_other");
                        // A super-like chosen on the profile screen goes through the same quota
                        // and menu checks as a tap, using the current top card.
                        handleSuperLike(matchView.getUser(0));
                    }

                    // A new image URL from the profile screen replaces the top card's headImg, and
                    // only item 0 is redrawn.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        UserMatchModel user = matchView.getUser(0);
                        if (user == null) {
                            return;
                        }
                        user.headImg = imageUrl;
                        matchView.refreshItem(0);
                    }

                    // 更新送礼物的icon
                    if (giftClicked) {
                        // The gift animation plays on the top card's view whenever a gift was sent
                        // from the profile screen.
                        matchView.getItemView(0).giftLottie.playAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void setLoading(boolean b) {
        // The rewind button is enabled exactly when b is true.
        rewindButton.setEnabled(b);
        // The check is for equality, so purchase action 2 fires on the tenth consecutive left
        // swipe and not again until a right swipe resets the count.
        if (swipeRightCount == 10 && purchaseListener != null) {//连续左滑达到10次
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
        // Peeks the next card to the left after the match animation finishes; onCardDismissed is
        // its counterpart for the right.
        matchView.peekLeft();
    }

    public void onCardDismissed() {
        matchView.peekRight();
    }
}
