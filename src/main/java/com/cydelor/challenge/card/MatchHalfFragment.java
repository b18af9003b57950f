/*
 * Runs the half-screen card-swipe page: cards come from a presenter built in onCreateView and are
 * shown in a MatchHalfView. Swipes and button taps go through onLikeSwiped, onCardRevealed,
 * onSuperLike and onRewindClick, each of which hands a numbered action to the presenter. The
 * presenter calls back through the SwipeView methods (showMatches, onCardAction, onEvent,
 * onCardStateChanged), which switch between the card, loading, empty, hidden and network-error
 * layouts. Cards revealed while logged out wait in pendingLoginModels until the login dialog
 * closes with a user. initView must run before any other view method, and the gold and profile
 * listeners it registers are removed in onDestroyView.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.chat.TagFilterAdapter;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.login.BaseLoginActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.login.LoginSwipeDialog;
import com.cydelor.challenge.match.MatchHalfView;
import com.cydelor.challenge.match.MoreLikesCoinToast;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.server.model.GoldCoinMenu;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileChangeNotifier;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DateUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.challenge.widget.FlowTagLayout;
import com.cydelor.challenge.widget.ViewFlipAnimation;
import com.cydelor.challenge.widget.popup.CoinMenuPopup;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Leans on state from MatchCardFragment (rootView, activity, presenter, resultCallback and the
 * loading, radar, empty and error layouts), so those must be set before the methods here touch
 * them.
 */
public class MatchHalfFragment extends MatchCardFragment implements SwipeView, ProfileChangeNotifier.UserProfileListener {

    RelativeLayout titleLayout;
    LinearLayout goldEntranceLayout;
    TextView goldCountView;
    MatchHalfView matchView;


    LinearLayout bottomButtonLayout;
    ImageView rewindButton;
    ImageView dislikeButton;
    FrameLayout superLikeLayout;
    ImageView superLikeButton;
    TextView superLikeCountView;
    ImageView likeButton;

    private ImageView backButton;
    private TextView genderFilterButton;
    FlowTagLayout genderFlowTagLayout;
    LinearLayout genderFilterLayout;
    TagFilterAdapter genderAdapter;
    List<GenderFilterItem> genderFilterItems;


    /**
     * Built on the first showLoginDialog call and reused after that, so its dismiss listener is
     * attached only once.
     */
    private LoginSwipeDialog loginDialog;
    /**
     * Cards handed in through setRecommendData before the view exists; onViewCreated passes them
     * to the presenter and sets this back to null.
     */
    List<UserMatchModel> pendingMatches;
    /**
     * Cards revealed while no user is logged in, oldest first; dispatchPendingCards replays at
     * most the last two and then clears the list.
     */
    List<UserMatchModel> pendingLoginModels = new ArrayList<>();
    /**
     * Counts left swipes in a row; onCardRevealed resets it to zero, and the filter prompt appears
     * only when it reaches exactly 4.
     */
    int winkCount = 0;
    /**
     * Goes up by one on each left swipe and back to zero on a right swipe; setRewindEnabled
     * reports state 2 only while it is exactly 10.
     */
    private int swipeCount;
    /**
     * Date of the last daily counter reset; onCardRevealed compares it with today to decide when
     * to reload the like and super-like counts.
     */
    private String lastRefreshDate = DateUtils.getCurrentDate();
    private int fromType;
    /**
     * Created lazily in setupSuperLikeView with an endless repeat, and re-bound to the star button
     * and count view on every call.
     */
    private ViewFlipAnimation superLikeAnimator;
    /**
     * At most one toast at a time: onEvent type 3 reuses it while it is set, and its dismiss
     * listener clears it.
     */
    private MoreLikesCoinToast goldCoinPopup;
    /** Added in initView and removed in onDestroyView, so each view has one. */
    private GoldManager.GoldCallback goldCallback;


    /**
     * Counterpart of onLogout: scales and fades the top card from whatever state onLogout left it
     * in back to full size over 250 ms.
     */
    @Override
    public void onRefresh() {
        //设置卡片展示动画
        matchView.getItemView(0).animate().scaleY(1.0f).scaleX(1.0f).alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(250).start();
    }


    /**
     * Collapses the top card to zero scale and alpha so that onRefresh can animate it back in.
     */
    @Override
    public void onLogout() {
        matchView.getItemView(0).setAlpha(0.0f);
        matchView.getItemView(0).setScaleX(0.0f);
        matchView.getItemView(0).setScaleY(0.0f);
    }

    @Override
    public Context getActivityContext() {
        return activity;
    }


    /**
     * Binds every view and listener, so it must run before any method that reads these fields;
     * onViewCreated calls it before loading cards.
     */
    @Override
    public void initView() {
        super.initView();
        refreshUserInfo();
        titleLayout = rootView.findViewById(R.id.rl_title_in_swipe);
        // On API 23 and above the title is pushed 25 dp down from the top; older versions get no
        // top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int topMargin = DisplayUtils.dpToPx(getContext(), 25);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        }
        goldEntranceLayout = rootView.findViewById(R.id.ll_gold_entrance_in_main_title);
        goldEntranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get the login dialog instead of the gold center.
                if (UserManager.getInstance().getCurrentUser() == null) {
                    showLoginDialog();
                } else {
                    ChallengeLauncher.openGoldCenter(getContext(), "main");
                }
            }
        });
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedHandled();
            }
        });
        genderFilterButton = rootView.findViewById(R.id.tv_filter_gender);
        genderFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGenderFilter();
            }
        });
        genderFlowTagLayout = rootView.findViewById(R.id.ftl_filter_layout);
        genderFilterLayout = rootView.findViewById(R.id.ll_filter_layout);

        goldCountView = goldEntranceLayout.findViewById(R.id.tv_gold_count);
        bottomButtonLayout = rootView.findViewById(R.id.sc_ll_bottom_btn);
        rewindButton = rootView.findViewById(R.id.sc_iv_swipe_rewind);
        dislikeButton = rootView.findViewById(R.id.sc_iv_swipe_dislike);
        superLikeLayout = rootView.findViewById(R.id.sc_fl_swipe_super_like);
        superLikeButton = rootView.findViewById(R.id.sc_iv_swipe_super_like);
        superLikeCountView = rootView.findViewById(R.id.view_super_like_circle_bg);
        likeButton = rootView.findViewById(R.id.sc_iv_swipe_like);
        // Rewind stays disabled until the presenter turns it on through setRewindEnabled;
        // showMatches disables it again on every new batch.
        rewindButton.setEnabled(false);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRewindClick();
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchView.swipeLeftOut();
            }
        });
        superLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSuperLike(matchView.getUserAt(0));
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchView.swipeRightOut();
            }
        });

        // Logged-out users see a fixed balance of 1000, formatted like the real one; logged-in
        // users see UserManager's pollTime, which updateGoldCount keeps current.
        if (UserManager.getInstance().getCurrentUser() == null) {
            goldCountView.setText(FormatUtils.formatCappedCountWithPlus(1000L));
        } else {
            goldCountView.setText(FormatUtils.formatCappedCountWithPlus(UserManager.getInstance().pollTime));
        }
        matchView = rootView.findViewById(R.id.mv_match_view);
        matchView.setOnItemTouchListener(new MatchHalfView.OnItemTouchListener() {
            @Override
            public void onSwiping(UserMatchModel user, float distance, float maxDistance) {

            }

            // A left swipe counts toward both swipeCount and the filter prompt, and is passed on
            // as action 2.
            @Override
            public void onSwipedLeft(UserMatchModel user) {
                swipeCount++;
                onLikeSwiped(user);
                showNextMatch();
            }

            // A right swipe clears the swipe streak and is passed on as action 1, or queued for
            // login when no user is logged in.
            @Override
            public void onSwipedRight(UserMatchModel user) {
                swipeCount = 0;
                onCardRevealed(user);
                showNextMatch();
            }

            // Index picks the tapped part of a card: 0 opens the profile, 1 and 2 fly the card out
            // right or left (which fires the swipe callbacks above), 3 super-likes, 4 opens the
            // gift picker; other indexes do nothing.
            @Override
            public void onItemClick(UserMatchModel user, int index) {
                if (user == null) {
                    return;
                }
                if (index == 0) {
                    openProfile(user);
                } else if (index == 1) {
                    matchView.swipeRightOut();
                } else if (index == 2) {
                    matchView.swipeLeftOut();
                } else if (index == 3) {
                    onSuperLike(user);
                } else if (index == 4) {
                    openGiftSelector(user);
                }
            }
        });


        // Skips the label update once the activity is finishing or the fragment is detached, since
        // the gold notifications can still arrive then.
        goldCallback = new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                if (activity != null && !activity.isFinishing() && !isDetached() && goldCountView != null) {
                    updateGoldCount();
                }
            }
        };
        GoldManager.addListener(goldCallback);


        // Registered here and removed in onDestroyView.
        ProfileChangeNotifier.getInstance().addListener(this);
        // Has to come after genderFilterButton is bound, because building the filter items updates
        // that button's text.
        setupGenderFilter();
        // end() jumps the rewind circle animator to its final values without playing it; a
        // NullPointerException thrown there is swallowed.
        rewindAnimator = ViewAnimations.fadeScaleIn(rootView.findViewById(R.id.view_rewind_circle_bg));
        try {
            rewindAnimator.end();
        } catch (NullPointerException e) {
        }

    }

    /**
     * Fills the gender panel from the stored setting and wires tag taps so that each choice is
     * saved, shown on the button, and used to reload cards.
     */
    private void setupGenderFilter() {
        genderAdapter = new TagFilterAdapter(getContext());
        genderFilterItems = buildGenderFilterItems();
        genderFlowTagLayout.setAdapter(genderAdapter);
        genderFlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        genderFlowTagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
            @Override
            public void onTagSelected(FlowTagLayout parent, View view, int position) {
                // Disabled items ignore taps, so neither the setting nor the selection changes.
                if (!genderFilterItems.get(position).getEnable()) {
                    return;
                }
                if(position == 0){
                    ChallengeLauncher.trackEventWithParams("swipe_page_gender_click","from","both");
                }else if (position == 1){
                    ChallengeLauncher.trackEventWithParams("swipe_page_gender_click","from","female");

                }else if (position == 2){
                    ChallengeLauncher.trackEventWithParams("swipe_page_gender_click","from","male");

                }
                // The choice is written into the stored user settings before refreshMatches, so
                // the next load uses the new gender.
                UserSettingRespond.UserSettingConfig config = ChallengeConfig.getUserSettingConfig(getContext());
                config.showMeGender = genderFilterItems.get(position).getType();
                ChallengeConfig.setUserSettingConfig(getContext(), config);
                updateGenderButton(genderFilterItems.get(position).getType());

                // 单选 更新选中状态
                for (int i = 0; i < genderFilterItems.size(); ++i) {
                    if (position == i) {
                        genderFilterItems.get(i).setSelected(true);
                    } else {
                        genderFilterItems.get(i).setSelected(false);
                    }
                }
                genderAdapter.setItems(genderFilterItems);
                genderFilterLayout.setVisibility(View.GONE);
                // Hiding the error layout here lets the empty icon show again if the new filter
                // returns no cards.
                networkErrorLayout.setVisibility(View.GONE);

                refreshMatches();

            }
        });
        // Tapping the panel's own background closes it without changing the filter.
        genderFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("swipe_page_gender_click","from","exit");
                genderFilterLayout.setVisibility(View.GONE);
            }
        });
        genderAdapter.addItems(genderFilterItems);

    }

    /**
     * Marks as selected the default item whose type equals the stored showMeGender; if no item
     * matches, none is selected. The button label is set to match along the way.
     */
    private List<GenderFilterItem> buildGenderFilterItems() {
        int currentGender = ChallengeConfig.getUserSettingConfig(getContext()).showMeGender;
        List<GenderFilterItem> items = GenderFilterItem.Companion.getDefaultItems();
        for (GenderFilterItem item : items) {
            if (item.getType() == currentGender) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        updateGenderButton(currentGender);
        return items;
    }

    /**
     * Can run on every showMatches call: the animator is built only once, but its views and the
     * count are refreshed each time.
     */
    private void setupSuperLikeView() {
        if (superLikeAnimator == null) {
            superLikeAnimator = new ViewFlipAnimation();
            superLikeAnimator.setRepeatCount(-1);
        }
        superLikeAnimator.setViews(superLikeButton, superLikeCountView);
        updateSuperLikeCount(UserManager.getInstance().defaultInitResult.superLikeNum);
    }

    /**
     * Shows or hides the gender panel; before showing it the adapter is reloaded so the marks
     * match genderFilterItems.
     */
    private void toggleGenderFilter() {
        ChallengeLauncher.trackEventName("swipe_page_gender_filter_click");
        if (genderFilterLayout.getVisibility() == View.VISIBLE) {
            genderFilterLayout.setVisibility(View.GONE);
        } else {
            ChallengeLauncher.trackEventName("swipe_page_gender_show");
            genderAdapter.setItems(genderFilterItems);
            genderFilterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the gender panel; called before each card action so that the panel never stays open
     * over a result.
     */
    private void showMatchPageMenuState() {
        genderFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Rewind needs a logged-in user. The first rewind shows a one-time guide dialog whose second
     * button rewinds for free. After that, a non-VIP user with no free or bought rewinds left gets
     * a two-item menu (VIP or coins); anyone else rewinds for free.
     */
    private void onRewindClick() {
        // Quick repeat taps are dropped so that one tap cannot start two rewinds.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (UserManager.getInstance().getCurrentUser() == null) {
            showLoginDialog();
            return;
        }
        showMatchPageMenuState();
        //撤销新手指引
        if (ChallengeConfig.isCancelGuidance(activity)) {
            // Only the second listener acts; it asks the presenter to rewind without paying coins.
            DialogHelper.showRewindDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MatchHalfFragment.this.presenter.rewind(false);
                    ChallengeLauncher.trackEventWithParams("social_homepage_rewind_valid_click","from","click_in_home");

                }
            }, (DialogInterface.OnDismissListener) null);

            // The guide is marked as seen right after it is shown, whichever button is pressed
            // later, so it appears only once.
            ChallengeConfig.dismissCancelGuidance(activity);
        } else {
            // Free and bought rewinds are added together: with cancelNum 0 and buyCancelNum 0 a
            // non-VIP user sees the menu, while 0 and 1 rewinds straight away.
            if (UserManager.getInstance().defaultInitResult.cancelNum + UserManager.getInstance().defaultInitResult.buyCancelNum <= 0 && !UserManager.getInstance().getCurrentUser().isVipUser()) {
                final CoinMenuPopup menuPopup = new CoinMenuPopup(activity);
                GoldCoinMenu vipCoin = new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0);
                // The coin item is priced at retryLimit, the same amount onEvent type 2 takes from
                // the balance after a paid rewind.
                GoldCoinMenu coin = new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle, UserManager.getInstance().retryLimit);
                menuPopup.setMenuItems(Arrays.asList(vipCoin, coin));
                menuPopup.setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                    @Override
                    public void onMenuClick(int position) {
                        menuPopup.dismiss();
                        // Item 0 hands control to the host through onCardChanged(3, null); item 1
                        // asks for a paid rewind.
                        if (position == 0) {
                            ChallengeLauncher.trackEventWithParams("social_homepage_rewind_valid_click","from","click_vip_coins");
                            if (resultCallback != null) {
                                resultCallback.onCardChanged(3, null);
                            }
                        } else if (position == 1) {
                            ChallengeLauncher.trackEventWithParams("social_homepage_rewind_valid_click","from","click_notvip_coins");
                            presenter.rewind(true);
                        }
                    }
                });
                menuPopup.showAbove(rewindButton);
            } else {
                presenter.rewind(false);
            }
            // Logged for the menu path and the direct rewind alike, even when the menu is then
            // dismissed without a choice.
            ChallengeLauncher.trackEventWithParams("social_homepage_rewind_valid_click","from","click_in_home");
        }
    }

    /**
     * Replays at most the two newest cards revealed while logged out, newest first, as action 1.
     * The queue is cleared afterwards.
     */
    private void dispatchPendingCards() {
        // An empty or null queue leaves the presenter untouched.
        if (CollectionUtils.isEmpty(pendingLoginModels)) {
            return;
        }
        UserMatchModel user0 = pendingLoginModels.get(pendingLoginModels.size() - 1);
        presenter.handleAction(user0, 1, false);
        if (pendingLoginModels.size() > 1) {
            UserMatchModel user1 = pendingLoginModels.get(pendingLoginModels.size() - 2);
            presenter.handleAction(user1, 1, false);
        }
        pendingLoginModels.clear();
    }


    /**
     * Handles three request codes: 0 logs a reward amount, 4387 carries what the user did on a
     * profile opened from a card, and 4116 resumes the logged-out flow after profile completion.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int amount = data.getIntExtra("receiveRewards", 0);
                LogUtils.logDebug("onActivityResult", "receiveRewards = " + amount);
            }
        } else if (requestCode == 4387) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                int clickType = data.getIntExtra("click_type", -1);
                String newAvatarImageUrl = data.getStringExtra("image_url");
                int newAvatarImgIndex = data.getIntExtra("image_index", 0);
                boolean playHint = data.getBooleanExtra("gift_clicked", false);
                // The avatar tap is only logged; the image and hint handling further down still
                // runs.
                if (clickType == 0) { //点击了头像
                    LogUtils.logDebug("MatchProfileVIew", "Click image");
                } else if (clickType == 1) { //点击了Like
                    // With no top card, or one without a uid, the method returns here, which also
                    // skips the avatar and hint handling below.
                    if (matchView.getUserAt(0) == null || StringUtils.isEmpty(matchView.getUserAt(0).uid)) {
                        return;
                    }
                    reportLike(true, true);
                    // The fly-out waits 200 ms and is dropped if the fragment or activity has gone
                    // away in the meantime.
                    DisplayUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached() || activity == null || activity.isFinishing()) {
                                return;
                            }
                            matchView.swipeRightOut();
                        }
                    }, 200);
                } else if (clickType == 2) { //点击了dislike
                    if (matchView.getUserAt(0) == null || StringUtils.isEmpty(matchView.getUserAt(0).uid)) {
                        return;
                    }
                    reportDislike(true, true);
                    DisplayUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached() || activity == null || activity.isFinishing()) {
                                return;
                            }
                            matchView.swipeLeftOut();
                        }
                    }, 200);
                } else if (clickType == 3) { //点击了superlike
                    ChallengeLauncher.trackEventWithParams("social_homepage_superlike","from","click_in_other");
                    onSuperLike(matchView.getUserAt(0));
                }
                // A changed avatar from the profile screen is written into the top card and that
                // card is laid out again so the new image shows.
                if (!TextUtils.isEmpty(newAvatarImageUrl)) { //头像url发生改变
                    UserMatchModel user = matchView.getUserAt(0);
                    if (user == null) {
                        return;
                    }
                    user.headImg = newAvatarImageUrl;
                    user.mHeadImageIndex = newAvatarImgIndex;
                    matchView.layoutItem(0);
                }
                if (playHint) {
                    matchView.getItemView(0).playHint();
                }
            }
        } else if (requestCode == 4116) {
            // Cards are reloaded and the queued logged-out cards sent only once the current user
            // has a head image.
            if (!StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().headImg)) {
                refreshMatches();
                dispatchPendingCards();
            }
        }
    }

    /**
     * Creates the presenter along with the view, so a new view always gets a new presenter bound
     * to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sc_fragment_layout_page_match_half, container, false);
        presenter = new SwipePresenterImpl(this);
        return rootView;
    }

    /**
     * The gold and profile listeners are removed to match their registration in initView.
     */
    @Override
    public void onDestroyView() {
        GoldManager.removeListener(goldCallback);
        ProfileChangeNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * The coin toast is dismissed only if showing.
     */
    @Override
    public void onDestroy() {
        if (goldCoinPopup != null && goldCoinPopup.isShowing()) {
            goldCoinPopup.dismiss();
            goldCoinPopup = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logError("MatchFragmentNew", "onResume");
    }

    /**
     * Checked on every start, so changing the hide-cards setting elsewhere takes effect when the
     * page comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        //判断是否开启隐藏卡片
        Boolean isHide = ChallengeConfig.getUserSettingConfig(activity).hideMatchCard();
        if (isHide) {
            setHideCardVisible(true);
            matchView.setVisibility(View.GONE);
        } else {
            setHideCardVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Cards handed in through setRecommendData are given to the presenter once and then
        // dropped. A later view creation therefore loads from the server instead of replaying
        // them.
        if (CollectionUtils.isEmpty(pendingMatches)) {
            // With no handed-in cards the page starts in the radar state and asks the server;
            // otherwise the buttons show at once and the cards go straight to the presenter.
            bottomButtonLayout.setVisibility(View.GONE);
            showRadarState();
            this.presenter.loadMatches();
        } else {
            bottomButtonLayout.setVisibility(View.VISIBLE);
            this.presenter.addMatches(pendingMatches);
            pendingMatches = null;
        }

    }

    /**
     * Returns false when it only closed the open gender panel and true when it passed the press on
     * to the activity.
     */
    public boolean onBackPressedHandled() {
        if (genderFilterLayout != null && genderFilterLayout.getVisibility() == View.VISIBLE) {
            genderFilterLayout.setVisibility(View.GONE);
            return false;
        }
        activity.onBackPressed();
        return true;
    }

    public void startGuideSwipe() {
        matchView.swipeLeftPeek();
    }

    public void endGuideSwipe() {
        matchView.swipeRightPeek();
    }

    /**
     * Runs after each swipe. A top card of type 2 makes the host get state 1. A queue of 4 or
     * fewer asks for more cards, and a queue of 0 or 1 or an empty top slot hides the cards behind
     * the loading state.
     */
    public void showNextMatch() {
        int matchSize = presenter.getMatchQueue().size();
        UserMatchModel el = matchView.getUserAt(0);
        if (el != null && el.cardType == 2) {
            if (resultCallback != null) {
                resultCallback.onStateChanged(1);
            }
        }
        if (matchSize <= 4) {
            this.presenter.loadMatches();
        }
        if (matchView.getUserAt(0) == null || matchSize == 1 || matchSize == 0) {
            matchView.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
            showLoadingState();
        }
    }

    /**
     * Replaces radarAnimator with a fade-and-scale of the super-like count and starts it.
     */
    public void showSuperLikeCircle() {
        superLikeCountView.setVisibility(View.VISIBLE);
        radarAnimator = ViewAnimations.fadeScaleIn(superLikeCountView);
        radarAnimator.start();
    }

    /**
     * Needs a login. A card of type 2 opens the current user's own profile; any other card opens
     * that card's user. Both use request 4387, whose result onActivityResult reads.
     */
    private void openProfile(UserMatchModel user) {
        if (UserManager.getInstance().getCurrentUser() == null) {
            showLoginDialog();
        } else {
            ChallengeLauncher.trackEventWithParams("social_homepage_card_click","card_type",user.cardType== 2 ? "card_issue":"card_normal");
            if(user.cardType== 2){
                UserProfileActivity.Companion.start(this,
                        UserManager.getInstance().getCurrentUser().uid,
                        UserManager.getInstance().getCurrentUser().userName,
                        UserManager.getInstance().getCurrentUser().headImg,
                        UserManager.getInstance().getCurrentUser().subType,
                        "show_matcher_profile_from_home",
                        4387);
            }else {
                ChallengeLauncher.trackEventWithParams("social_homepage_other_profile_pv","from", "home_page");
                UserProfileActivity.Companion.start(this,
                        user.uid,
                        user.userName,
                        user.headImg,
                        user.subType,
                        "show_matcher_profile_from_home",
                        4387);
            }
        }
    }

    /**
     * Needs a card and a logged-in user; the fixed trailing arguments 1 and 0 are passed to the
     * gift screen unchanged.
     */
    private void openGiftSelector(UserMatchModel user) {
        if (user == null) {
            return;
        }
        if (UserManager.getInstance().getCurrentUser() == null) {
            showLoginDialog();
        } else {
            ChallengeLauncher.trackEventWithParams("social_homepage_gift_click","from","profile");
            GiftSelectorActivity.startFromFragment(this, user.uid, user.userName, user.getHeadImageUrl(), 1, 0);
        }
    }


    /**
     * Maps the stored gender value to the label and colors: 0 gets the gray "both" style, 1 and 2
     * the yellow style with their own labels. Any other value leaves the button as it was.
     */
    private void updateGenderButton(int gender) {
        switch (gender) {
            case 0:
                genderFilterButton.setText(R.string.snap_chat_dialog_discover_show_me_both);
                genderFilterButton.setBackgroundResource(R.drawable.sc_btn_background_white_with_gray);
                genderFilterButton.setTextColor(DisplayUtils.getColor(activity, R.color.text_color_black));
                break;
            case 1:
                genderFilterButton.setText(R.string.snap_chat_dialog_discover_show_me_men);
                genderFilterButton.setBackgroundResource(R.drawable.sc_btn_background_white_with_yellow);
                genderFilterButton.setTextColor(DisplayUtils.getColor(activity, R.color.textview_yellow_4));
                break;
            case 2:
                genderFilterButton.setText(R.string.snap_chat_dialog_discover_show_me_women);
                genderFilterButton.setBackgroundResource(R.drawable.sc_btn_background_white_with_yellow);
                genderFilterButton.setTextColor(DisplayUtils.getColor(activity, R.color.textview_yellow_4));
                break;
        }
    }

    /**
     * The count shown always comes from superLikeNum, not from the argument. A positive count
     * flips to face 0; a count of zero or less flips to face 1 only when the argument is 1, and
     * otherwise no flip starts. Does nothing before setupSuperLikeView has built the animator.
     */
    public void updateSuperLikeCount(int type) {
        if (superLikeAnimator != null) {
            int count = UserManager.getInstance().defaultInitResult.superLikeNum;
            superLikeCountView.setText(count + "");
            superLikeCountView.setVisibility(View.VISIBLE);
            if (count > 0) {
                superLikeAnimator.startFlip(0);
            } else if (type == 1) {
                superLikeAnimator.startFlip(1);
            }
        }

    }


    /**
     * The loading state is shown before the null check, so a call made before initView still
     * changes the base layouts but leaves the cards alone.
     */
    @Override
    public void refreshMatches() {
        showLoadingState();
        if (matchView == null) {
            return;
        }
        matchView.setUsers(null, true);
        matchView.setVisibility(View.GONE);
        bottomButtonLayout.setVisibility(View.GONE);
        super.refreshMatches();
    }

    /**
     * Raises the left-swipe streak, shows the filter prompt at exactly four, and sends every card
     * except type 3 to the presenter as action 2.
     */
    private void onLikeSwiped(UserMatchModel user) {
        if (user == null) {
            return;
        }
        //连续滑动四次提示打开筛选
        winkCount++;
        if (winkCount == 4) {
            // Only the second button opens the filter settings; the first one just closes the
            // dialog.
            DialogHelper.showRewindDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChallengeLauncher.trackEventWithParams("swipe_to_wink_dialog_click","button", "yes");
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChallengeLauncher.trackEventWithParams("swipe_to_wink_dialog_click","button","no");
                    dialog.dismiss();
                    openFilterSettings();
                }
            }, null);
            ChallengeLauncher.trackEventName("swipe_to_wink_dialog_show");
        }
        showMatchPageMenuState();
        if (user.cardType != 3) {
            presenter.handleAction(user, 2, false);
        }
    }


    /**
     * Logged out: the card is queued and the login dialog opens once two or more are waiting.
     * Logged in: the daily counters are reset when the date has changed, the card goes to the
     * presenter as action 1, and then gender-question cards or type 3 cards get their extra
     * handling.
     */
    private void onCardRevealed(UserMatchModel user) {
        if (user == null) {
            return;
        }
        winkCount = 0;
        // The streak reset above runs before this check, so it applies even to cards that only get
        // queued.
        if (UserManager.getInstance().getCurrentUser() == null) {
            pendingLoginModels.add(user);
            if (pendingLoginModels.size() >= 2) {
                showLoginDialog();
            }
            return;
        }
        showMatchPageMenuState();
        // reload the like counters when the day has changed
        if (!lastRefreshDate.equals(DateUtils.getCurrentDate())) {
            lastRefreshDate = DateUtils.getCurrentDate();
            // Only these two counters are reloaded from the stored daily limits; the bought counts
            // are left as they are.
            UserManager.getInstance().defaultInitResult.superLikeNum = ChallengeConfig.getDailySuperLikeNum(activity);
            UserManager.getInstance().defaultInitResult.likeNum = ChallengeConfig.getDailyLikeNum(activity);
        }
        presenter.handleAction(user, 1, false);
        if (user.isGenderQuestion()) {
            // A gender-question card sets the current user's gender to 2 and filters the remaining
            // cards by it.
            UserManager.getInstance().getCurrentUser().gender = 2;
            matchView.filterUsersByGender(UserManager.getInstance().getCurrentUser().gender);
        } else if (user.cardType == 3) {
            if (StringUtils.isEmpty(user.getHeadImageUrl())) {
                // A type 3 card opens the head image editor when the user has no head image, and
                // reloads the cards otherwise.
                startActivityForResult(new Intent(activity, HeadImageEditActivity.class), 2);
            } else {
                refreshMatches();
            }
        }

    }

    /**
     * Needs a card and a login. Non-type-2 cards first show a one-time super-like guide. With no
     * free or bought super-likes left, VIP users send a paid action 3 and others get a VIP-or-coin
     * menu; otherwise the super-like is free.
     */
    private void onSuperLike(final UserMatchModel user) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (user == null) {
            return;
        }
        if (UserManager.getInstance().getCurrentUser() == null) {
            showLoginDialog();
            return;
        }
        showMatchPageMenuState();
        if (user.cardType != 2 && ChallengeConfig.isSuperLikeGuidance(activity)) {
            // The guide shows the current top card rather than the user passed in, and the guide
            // flag is cleared at once so it appears only once.
            showSuperLikeMatch(activity, matchView.getUserAt(0));
            ChallengeConfig.dismissSuperLikeGuidance(activity);
        } else if (UserManager.getInstance().defaultInitResult.superLikeNum + UserManager.getInstance().defaultInitResult.buySuperLikeNum <= 0 && matchView.getUserAt(0).cardType != 2) {
            if (UserManager.getInstance().getCurrentUser().isVipUser()) {
                presenter.handleAction(user, 3, true);
            } else {

                // The star icon is swapped while the menu is open and put back by the menu's
                // dismiss listener below.
                superLikeButton.setImageResource(R.drawable.icon_interact_match);

                final CoinMenuPopup menuPopup = new CoinMenuPopup(getContext());

                GoldCoinMenu vipCoin = new GoldCoinMenu(R.drawable.sc_icon_interact_vip, 0);
                // The coin item is priced at maxCacheSize, the same amount onEvent type 13 takes
                // from the balance.
                GoldCoinMenu coin = new GoldCoinMenu(R.drawable.sc_icon_operate_pure_circle, UserManager.getInstance().maxCacheSize);
                menuPopup.setMenuItems(Arrays.asList(vipCoin, coin));
                menuPopup.setOnMenuClickListener(new CoinMenuPopup.MenuClickListener() {
                    @Override
                    public void onMenuClick(int position) {
                        menuPopup.dismiss();
                        if (position == 0) {
                            ChallengeLauncher.trackEventWithParams("social_homepage_superlike","from","click_vip_coins");
                            if (resultCallback != null) {
                                // Item 0 hands the current top card to the host through
                                // onCardChanged(2, ...).
                                resultCallback.onCardChanged(2, matchView.getUserAt(0));
                            }
                        } else if (position == 1) {
                            ChallengeLauncher.trackEventWithParams("social_homepage_superlike","from","click_notvip_coins");
                            presenter.handleAction(user, 3, true);
                        }
                    }
                });
                menuPopup.showAbove(superLikeButton);
                menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        superLikeButton.setImageResource(R.drawable.sc_icon_star_with_round_bg);
                    }
                });
            }
        } else {
            presenter.handleAction(user, 3, false);

        }
    }


    /**
     * Reads the balance from UserManager each time; goldCallback calls this after every gold
     * notification.
     */
    @Override
    public void updateGoldCount() {
        goldCountView.setText(FormatUtils.formatCappedCountWithPlus(UserManager.getInstance().pollTime));
    }

    /**
     * The loading or radar layout is cleared through showEmptyState first. A non-empty batch then
     * fills the view and shows the buttons, and an empty one switches to state 3.
     */
    @Override
    public void showMatches(List<UserMatchModel> matches) {
        showEmptyState(matches.size());
        if (!CollectionUtils.isEmpty(matches)) {
            //   set match info
            matchView.setUsers(matches, false);
            matchView.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            goldEntranceLayout.setVisibility(View.VISIBLE);
            rewindButton.setEnabled(false);
            setupSuperLikeView();
        } else {
            onCardStateChanged(3);
        }
    }

    /**
     * Besides turning rewind on or off, tells the host state 2 when the left-swipe streak is
     * exactly 10.
     */
    @Override
    public void setRewindEnabled(boolean enabled) {
        rewindButton.setEnabled(enabled);
        if (swipeCount == 10) {
            if (resultCallback != null) {
                resultCallback.onStateChanged(2);
            }
        }
    }

    /**
     * Closes the loading dialog. If the loading layout is showing it is simply hidden; otherwise,
     * if the radar search was on, the radar ends and the cards slide up from 500 px below over 500
     * ms. The hidden-card, error and empty layouts are hidden at the end.
     */
    public void showEmptyState(final int matchSize) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        //无网络不显示空图示
        if (networkErrorLayout.getVisibility() == View.GONE && matchSize == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        } else if (searchEnabled) {
            searchEnabled = false;
            radarLayout.clearAnimation();
            findingLayout.setVisibility(View.GONE);
            TranslateAnimation animation = new TranslateAnimation(0, 0,
                    500, 0);
            animation.setStartTime(200);
            animation.setDuration(500);
            animation.setAnimationListener(new ViewAnimations.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // An empty batch ends the animation without notifying the host.
                    if (matchSize == 0) {
                        return;
                    }
                    if (!ChallengeConfig.isMainSwipeGuidance(activity)) {
                        setPopupDismissListener(null);
                    }
                    // The host hears state 0 only while the fragment is visible to the user.
                    if (resultCallback == null || !isUserVisible()) {
                        return;
                    }

                    resultCallback.onStateChanged(0);
                }
            });
            matchView.startAnimation(animation);
        }


        //隐藏卡片视图
        hideCardLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.GONE);
    }


    /**
     * State 1 is the network error, which also tells the host to dismiss; state 2 is the
     * hidden-cards layout, which also hides the gold and rewind controls; state 3 is the empty
     * state. Other values only close the loading dialog.
     */
    @Override
    public void onCardStateChanged(int state) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (state) {
            case 1:
                networkErrorLayout.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                if (resultCallback != null) {
                    resultCallback.onDismissed();
                }
                findingLayout.setVisibility(View.GONE);
                // Calls the boolean form of showEmptyState, not the int form defined in this
                // class.
                showEmptyState(false);
                break;
            case 2:
                goldEntranceLayout.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                hideCardLayout.setVisibility(View.VISIBLE);
                matchView.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.GONE);
                findingLayout.setVisibility(View.GONE);
                break;
            case 3:
                hideCardLayout.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.GONE);
                findingLayout.setVisibility(View.GONE);
                showEmptyState(true);
                break;
        }
    }


    /**
     * Profile change callback: writes a new head image into the top card and lays it out again,
     * but only when the image differs from the current one.
     */
    @Override
    public void onEvent(String headImg) {
        if (!TextUtils.isEmpty(headImg)) {
            UserMatchModel user = matchView.getUserAt(0);
            if (user != null && !headImg.equals(user.headImg)) {
                user.headImg = headImg;
                matchView.layoutItem(0);
            }
        }
    }

    @Override
    public void setGenderEnabled(boolean enabled) {
        genderFilterButton.setEnabled(enabled);
    }

    /**
     * When the dialog closes with a user logged in, users with an unknown gender go to profile
     * completion (request 4116); everyone else gets fresh cards and their queued logged-out cards
     * replayed. Closing without a user is only logged as a cancel.
     */
    public void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginSwipeDialog(activity);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    userInfo = UserManager.getInstance().getCurrentUser();
                    if (userInfo != null) {
                        boolean isGenderKnown = UserManager.getInstance().isGenderKnown();
                        if (!isGenderKnown) {
                            Intent intent = new Intent(activity, HeadImageEditActivity.class);
                            intent.putExtra("jump_complete_info", true);
                            // Started from the activity, not from this fragment, with request
                            // 4116, the same code onActivityResult checks.
                            activity.startActivityForResult(intent, 4116);
                        } else {
                            refreshMatches();
                            dispatchPendingCards();
                        }
                        ChallengeLauncher.trackEventWithParams("swipe_login_dialog_click","button", "yes");
                    } else {
                        ChallengeLauncher.trackEventWithParams("swipe_login_dialog_click","button", "cancel");
                    }
                }
            });
        }
        loginDialog.show();
        ChallengeLauncher.trackEventName("swipe_login_dialog_show");
    }


    @Override
    public void onItemSelected(UserMatchModel user) {
        enqueueMatch(user);
    }

    /**
     * Action 2 and action 4 push a card back in from the right or the left, action 1 and action 3
     * fly the top card out right or left, and action 5 flies it out right after 100 ms.
     */
    @Override
    public void onCardAction(UserMatchModel user, int action) {
        if (action == 2) {
            matchView.pushUserFromRight(user);
        } else if (action == 1) {
            matchView.swipeRightOut();
        } else if (action == 4) {
            matchView.pushUserFromLeft(user);
        } else if (action == 3) {
            matchView.swipeLeftOut();
        } else if (action == 5) {

            if (isDetached()) {
                return;
            }
            DisplayUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    matchView.swipeRightOut();
                }
            }, 100);
        }
    }

    /**
     * Presenter events by type: 1 plays the super-like or rewind animation, 2 and 13 take coins
     * for a paid rewind or super-like, 3 shows the coin toast, 10 handles an invalid login token,
     * 14 forwards a card change to the host, and the remaining types show tips or open the head
     * image editor.
     */
    @Override
    public void onEvent(int type, int randomId) {
        if (isDetached() || activity.isFinishing()) {
            return;
        }
        if (type == 1) {
            // A randomId of 0 picks the super-like animation and any other value picks the rewind
            // one.
            DialogHelper.showAnimationByPath(activity, randomId == 0 ? "superlike" : "rewind");
        } else if (type == 2) {
            Rect rect = new Rect();
            rewindButton.getGlobalVisibleRect(rect);
            // Places the coin animation horizontally at the rewind button's on-screen left edge
            // plus half its width minus 10dp, and 51dp above its on-screen top. For a 120px-wide
            // button with its left edge at 300px at density 3, x = 300 + 60 - 30 = 330px.
            DialogHelper.showAnimationAt(activity, rect.left + rewindButton.getWidth() / 2 - DisplayUtils.dpToPx(activity, 10), rect.top - DisplayUtils.dpToPx(activity, 51));
            // The balance drops by the rewind price shown in the coin menu, for example 500 - 30 =
            // 470 when retryLimit is 30, and the notification makes goldCallback refresh the
            // label.
            UserManager.getInstance().pollTime -= (long) UserManager.getInstance().retryLimit;
            GoldManager.notifyListeners(true);
        } else if (type == 3) {
            if (isDetached() || ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            final ImageView coinIcon = rootView.findViewById(R.id.iv_swipe_gold_coin);
            // A toast that is still showing is shown again instead of building a second one, so
            // the randomId of a later event is ignored until it closes.
            if (goldCoinPopup == null) {
                goldCoinPopup = new MoreLikesCoinToast(activity, randomId);
                goldCoinPopup.setFocusable(false);
                goldCoinPopup.setTouchable(false);
                goldCoinPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On dismiss the coin icon bobs up 2 dp and back twice over 800 ms, and
                        // the field is cleared so the next event builds a new toast.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(coinIcon, "translationY", DisplayUtils.dpToPx(activity, -2), DisplayUtils.dpToPx(activity, 0), DisplayUtils.dpToPx(activity, -2), DisplayUtils.dpToPx(activity, 0));
                        animator.setDuration(800);
                        animator.start();
                        goldCoinPopup = null;
                    }
                });
            }
            goldCoinPopup.showAsDropDown(goldEntranceLayout);
        } else if (type == 4) {
            showFindUserTips();
        } else if (type == 7) {
            showSuperLikeTips(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSuperLikeCircle();
                }
            });
        } else if (type == 11) {
            showQuitTips();
        } else if (type == 12) {
            ChallengeConfig.clearBooleanFlag(activity, "user_profile_update");
            startActivityForResult(new Intent(activity, HeadImageEditActivity.class), 2);
        } else if (type == 9) {
            showRewindTips();
        } else if (type == 6) {

            showSupplementTips();
        } else if (type == 13) {
            // Takes the super-like price, the same maxCacheSize shown in the super-like coin menu,
            // and notifies the gold listeners.
            UserManager.getInstance().pollTime -= (long) UserManager.getInstance().maxCacheSize;
            GoldManager.notifyListeners(true);
        } else if (type == 14) {
            if (resultCallback != null) {
                resultCallback.onCardChanged(randomId, matchView.getUserAt(0));
            }
        } else if (type == 10) {
            showToast(R.string.text_token_invalid);
            // One app type revalidates the token in place and logs the user in on success; the
            // other opens the login screen with request 1 and jumpToMatch off.
            if (PackageInfo.isSnapLiteApp()) {
                LoginFacade.validateLoginToken(activity, new ThirdLoginListener() {
                    @Override
                    public void onLoginSuccess(LoginResultModel loginResultModel, boolean b) {
                        UserManager.getInstance().onLogin(loginResultModel);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onUserInfo(UserInfoFromThirdPart userInfoFromThirdPart) {

                    }

                    @Override
                    public void cancel() {

                    }
                }, PackageInfo.getAppType());
            } else {
                ChallengeLauncher.trackEventWithParams("loginpage_from", "from", "socialpage");
                BaseLoginActivity.ActivityBundleInfo bundleInfo = new BaseLoginActivity.ActivityBundleInfo();
                bundleInfo.jumpToMatch = false;
                bundleInfo.fromPage = "invalid";
                ActivityNavigator.startActivityForResultFromFragment(this, LoginActivity.class, bundleInfo, 1);
            }
        } else if (type == 5) {
            showUpdatePhotoTips();
        } else if (type == 8) {

            showQuitTips();
        }
    }

    @Override
    public void onTick(long time) {

    }

    @Override
    public void onStateChanged(int currentState) {

    }

    /**
     * Passes login results from the host on to the login dialog, which is only there after
     * showLoginDialog has run once.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (loginDialog != null) {
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the cards and moves the one at index randomId to the front, keeping the rest in
     * order: with cards A, B, C and randomId 2 the list becomes C, A, B. An out-of-range randomId
     * leaves the order unchanged, and an empty or null list leaves any earlier pending cards as
     * they were.
     */
    public void setRecommendData(int randomId, List<UserMatchModel> cards) {
        if (CollectionUtils.isEmpty(cards)) {
            return;
        }
        pendingMatches = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            if (i == randomId) {
                pendingMatches.add(0, cards.get(i));
            } else {
                pendingMatches.add(cards.get(i));
            }
        }
    }

    public void onPageSelected(int position) {
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
