/*
 * Runs the gold task center: a coin balance header, check-in and invite tiles, and one ListView
 * that switches between a task adapter (earn tab) and a goods adapter (spend tab). initViews
 * builds the views and adapters, selects the earn tab, binds listeners and calls refreshData.
 * refreshData starts four independent requests: tasks, goods, the balance, and the values behind
 * the check-in and invite labels. Row taps go through TaskItemClickListener into handleTaskAction,
 * which maps each row's jump string to navigation, the subscription screen or the likes list.
 * Screens started for a result report back through onActivityResult, which mostly reloads, and the
 * shared MultiCountdown drives the footer countdown through onCounterTick.
 */
package com.cydelor.challenge.gold;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.playland.ActivityRepository;
import com.cydelor.challenge.server.model.GoldGoods;
import com.cydelor.challenge.server.model.GoldTask;
import com.cydelor.challenge.server.model.VIPGoods;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.subscription.LikesListActivity;
import com.cydelor.challenge.subscription.SubscriptionActivity;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.widget.dialog.GenderConfirmDialog;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  金币任务中心
 */
@Activity(path = "challenge/gold")
public class TaskCenterActivity extends BaseActivity<BaseActivityInfo> implements View.OnClickListener, MultiCountdown.CounterListener {

    private LinearLayout mGoldCoinLayout;
    private ImageView mIvBack;
    private View mIvHelpContainer;
    private TextView mGoldCoinNum;
    private LinearLayout mCheckLayout;
    private TextView mCheckInText;
    private TextView mInviteText;
    private LinearLayout mInviteLayout;
    private ImageView mGoldTabBg;
    private ListView mGoldListView;
    private TextView mEarnButton;
    private TextView mSpendButton;

    private View mFooterView;
    private TextView mCountdownText;

    //  糟糕， 哪儿出错了
    private View retryLayout;
    private ProgressBar loadingBar;
    private TextView retryRefresh;

    /**
     * Shown by checkAgeAndUserInfo when profile data is still needed; its confirm action opens
     * profile editing.
     */
    private GenderConfirmDialog mConfirmDialog;
    /**
     * refreshData clears and refills these lists in place and then calls notifyDataSetChanged on
     * the adapter that initViews constructed with the same list.
     */
    private List<GoldTask> taskList = new ArrayList<>();
    private List<GoldGoods> goldGoodsList = new ArrayList<>();

    /**
     * Set the first time onResume runs, so the coin animation plays once per activity instance and
     * not on every return to the screen.
     */
    private boolean animationStarted;
    private LottieAnimationView animationView;

    /**
     * -1 until showEarnTab runs in initViews, then 0 for the earn tab and 1 for the spend tab;
     * onClick, updateRetryText and TaskItemClickListener all branch on it.
     */
    private int currentGoldTab = -1;
    private GoldTaskAdapter goldTaskAdapter;
    private GoldGoodsAdapter goldGoodsAdapter;
    private TaskItemClickListener goldItemClickListener;

    /**
     * Size of the check-in and invite tiles, computed in initViewParams and applied by
     * resizeItemView.
     */
    private int itemWidth;
    private int itemHeight;
    private UserBaseInfo mUserInfo;
    private String mLocalCode;
    /**
     * Remaining time of the "gold_task" counter, read in initViews and replaced on each tick;
     * initData formats it into the footer text.
     */
    private long goldTaskCountdown;
    /**
     * True for a right-to-left default locale, in which case the two tab background drawables are
     * swapped; below API 17 it is never set and stays false.
     */
    private boolean isRtl;
    private SignInModel mSignInModel = new SignInModel();
    private ActivityRepository taskRepository = new ActivityRepository();
    /**
     * Replaced by the "from" intent extra in initViewParams and sent with the page-view event in
     * refreshData.
     */
    private String mFrom = "";

    /**
     * Returns true when the caller must stop: the user either still needs profile info, which
     * opens the confirm dialog, or is underage, which shows a toast.
     */
    private boolean checkAgeAndUserInfo() {
        if (UserManager.getInstance().needsUserInfo()) {
            mConfirmDialog.show();
            return true;
        } else if (UserManager.getInstance().isUnderage()) {
            showLongToast(R.string.sc_toast_complete_profile_age);
            return true;
        }
        return false;
    }

    private void requestCheckIn() {
        // A progress dialog stays up while the sign-in request runs, and each callback dismisses
        // it only if it is still showing.
        final Dialog dialog = DialogHelper.createCustomDialog(this);
        dialog.show();
        taskRepository.requestSignIn(new ActivityRepository.SignInCallback() {
            @Override
            public void onSignedIn(SignInModel model) {
                // The callback can arrive after the activity started finishing, in which case
                // nothing is touched.
                if (isFinishing()) {
                    return;
                }
                if (dialog.isShowing()) {
                    DialogHelper.dismissDialog(dialog);
                }
                mSignInModel = model;
                // The reward animation and the balance refetch run only for status 1 that is not a
                // duplicate, while the result dialog below opens for every successful response.
                if (mSignInModel.status == 1 && !mSignInModel.ifDuplicate) {
                    // 更新金币数
                    DialogHelper.showAnimationByPath(TaskCenterActivity.this, String.valueOf((long) mSignInModel.reward));
                    GoldManager.fetchCoinAmount(new GoldManager.GoldCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (!isFinishing()) {
                                mGoldCoinNum.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));
                            }
                        }
                    });
                }
                showSignInResult();
            }

            @Override
            public void onError(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                if (dialog.isShowing()) {
                    DialogHelper.dismissDialog(dialog);
                }
                // Account-related error codes lead to handleTokenInvalid; any other error only
                // closes the progress dialog.
                if (ApiCallback.accountException(code)) {
                    handleTokenInvalid();
                }
            }
        });

    }

    private void bindListeners() {
        mIvBack.setOnClickListener(this);
        mIvHelpContainer.setOnClickListener(this);
        mGoldCoinLayout.setOnClickListener(this);
        mEarnButton.setOnClickListener(this);
        mSpendButton.setOnClickListener(this);
        mCheckLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        goldTaskAdapter.setListener(goldItemClickListener);
        goldGoodsAdapter.setListener(goldItemClickListener);
        retryRefresh.setOnClickListener(this);
        // Registered here and removed in onDestroy, so countdown ticks reach this activity only
        // while it exists.
        MultiCountdown.getInstance().addListener(this);
    }

    private void initViewParams() {
        // Two tiles fill the screen width minus 44dp, in a 158:56 shape: on a 1080 px screen at
        // density 3, (1080 - 132) / 2 = 474 px wide and 474 * 56 / 158 = 168 px high.
        itemWidth = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 44f)) / 2;
        itemHeight = itemWidth * 56 / 158;
        mUserInfo = UserManager.getInstance().getCurrentUser();
        Locale locale = Locale.getDefault();
        // Lowercase language code of the default locale, sent with both the task and the goods
        // request.
        mLocalCode = locale.getLanguage().toLowerCase();
        if (getIntent() != null) {
            mFrom = getIntent().getStringExtra("from");
        }
    }

    // 打开帮助列表页面
    private void openHelpPage() {
        WebViewActivity.startWebView(this, getString(R.string.sc_text_list_coins_help),
                SubscriptionBanners.ActivityUrls.getCoinsUrl());
    }

    private void openProfileEdit() {
        Router.getInstance().build("snap/profile/edit").exec(this);
    }

    //  刷新数据
    private void refreshData() {
        Map<String, String> params = new HashMap<>();
        // The page-view event is logged before the network check, so it is counted even when
        // nothing is loaded.
        params.put("state", UserManager.getInstance().getCurrentUser().isVipUser() ? "vip" : "coins");
        params.put("from", mFrom);
        ChallengeLauncher.trackEventWithMap("social_coins_list_pv", params);

        // A true result means there is no network: the spinner is swapped for the retry layout and
        // no request is sent.
        if (ChatUtils.checkNetworkAndToast(this)) {
            retryLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            return;
        }
        // Each request's path is signed through UserManager.signUrl, and the signature is sent
        // alongside the uid and language code.
        String signUrlTask = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/tasks", mUserInfo.uid));
        ChallengeApi api = ApiFactory.createApiService();
        //  加载任务列表
        api.getUserTasks(mUserInfo.uid, mLocalCode, mUserInfo.uid, signUrlTask).enqueue(new ApiCallback<BaseResponseModel<List<GoldTask>>>() {
            @Override
            protected void onAfter() {
                super.onAfter();
                // Runs after either outcome, replacing the spinner with the retry layout; that
                // layout sits inside the list's empty view, which the ListView shows in place of
                // rows when the adapter is empty.
                retryLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(BaseResponseModel<List<GoldTask>> baseModel) {
                List<GoldTask> goldTasks = baseModel.data;
                // A null payload keeps the previous tasks, while an empty list clears them.
                if (goldTasks != null) {
                    taskList.clear();
                    taskList.addAll(goldTasks);
                    goldTaskAdapter.notifyDataSetChanged();
                }
            }

            // Non-success codes and failures leave the lists as they were, and only onAfter's
            // retry layout change applies.
            @Override
            protected void onOtherCode(BaseResponseModel<List<GoldTask>> baseModel) {
            }

            @Override
            protected void onFail(int code, String localizeMsg) {
            }
        });

        //  加载商品列表
        String signUrlGoods = UserManager.signUrl(String.format(Locale.US, "/user/%s/goods", mUserInfo.uid));
        ApiFactory.createApiService().getGoods(mUserInfo.uid, mLocalCode, PackageUtils.getAppVersion(), mUserInfo.uid, signUrlGoods)
                .enqueue(new ApiCallback<BaseResponseModel<List<GoldGoods>>>() {
            @Override
            protected void onAfter() {
                super.onAfter();
                retryLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(BaseResponseModel<List<GoldGoods>> goldGoodsModel) {
                if (goldGoodsModel.data != null) {
                    goldGoodsList.clear();
                    goldGoodsList.addAll(goldGoodsModel.data);
                    goldGoodsAdapter.notifyDataSetChanged();
                    // An empty goods result rechecks the retry label, which may turn it into the
                    // prompt that leaves for the playland.
                    if (CollectionUtils.isEmpty(goldGoodsModel.data)) {
                        updateRetryText();
                    }
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<GoldGoods>> goldGoodsModel) {
            }

            @Override
            protected void onFail(int code, String localizeMsg) {
            }
        });
        //  获取金币余额
        GoldManager.fetchCoinAmount(new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                if (isFinishing()) {
                    return;
                }
                mGoldCoinNum.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));
            }
        });
        //  获取签到和邀请奖励
        GoldManager.fetchGoldTasks(new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                // initData then reads UserManager's sessionId and sessionName for the check-in and
                // invite labels and redraws the footer.
                initData();
            }
        });
    }

    private void showEarnTab() {
        currentGoldTab = 0;
        mGoldListView.setAdapter(goldTaskAdapter);
        // The countdown footer belongs to the task list only; showSpendTab removes it again.
        mGoldListView.addFooterView(mFooterView);
        mEarnButton.setSelected(true);
        mSpendButton.setSelected(false);
        mGoldTabBg.setBackgroundResource(isRtl ? R.drawable.sc_task_center_tab_right_bg : R.drawable.sc_task_center_tab_left_bg);
    }

    private void showSpendTab() {
        currentGoldTab = 1;
        mGoldListView.setAdapter(goldGoodsAdapter);
        mGoldListView.removeFooterView(mFooterView);
        mSpendButton.setSelected(true);
        mEarnButton.setSelected(false);
        mGoldTabBg.setBackgroundResource(isRtl ? R.drawable.sc_task_center_tab_left_bg : R.drawable.sc_task_center_tab_right_bg);
    }

    private void updateRetryText() {
        // The alternate label appears only when goods are empty, isSnapLiteApp is true and the
        // spend tab is active; onClick checks the same three conditions for the retry button.
        if (CollectionUtils.isEmpty(goldGoodsList) && PackageInfo.isSnapLiteApp() && currentGoldTab == 1) {
            retryRefresh.setText(R.string.snap_chat_list_none_button);
        } else {
            retryRefresh.setText(R.string.text_gif_click_to_retry);
        }
    }

    private void showSignInResult() {
        //  打开签到结果弹窗
        SignInDialog.startFromSource(this, mSignInModel, 1);
    }

    @Override
    protected void initViews() {
        ActivityUtils.enableStatusBarTransparent(this);
        FrameLayout rootLayout = findViewById(R.id.fl_task_center_root);
        // From KitKat on, the root is padded by the status bar height so content starts below the
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        //  上方金币显示
        mGoldCoinLayout = findViewById(R.id.ll_task_center_gold_coin_number);
        // mutate gives this view its own drawable state, so the alpha of 80 out of 255 does not
        // change other views using the same background resource.
        mGoldCoinLayout.getBackground().mutate().setAlpha(80);
        animationView = findViewById(R.id.lottie_gold_coin_fell);
        //  返回按钮
        mIvBack = findViewById(R.id.iv_task_center_back);
        mIvHelpContainer = findViewById(R.id.iv_task_center_help_container);
        mGoldCoinNum = findViewById(R.id.tv_task_center_gold_coin_number);
        //  签到
        mCheckLayout = findViewById(R.id.ll_task_center_check_in);
        mCheckInText = findViewById(R.id.tv_task_center_check_in);
        mInviteText = findViewById(R.id.tv_task_center_invite);
        resizeItemView(mCheckLayout);
        //  邀请分享
        mInviteLayout = findViewById(R.id.ll_task_center_invite);
        resizeItemView(mInviteLayout);
        //  用户商品任务列表
        mGoldTabBg = findViewById(R.id.iv_task_center_list_bg);
        mGoldListView = findViewById(R.id.lv_task_center_list);
        mEarnButton = findViewById(R.id.tv_task_center_earn);
        mSpendButton = findViewById(R.id.tv_task_center_spend);
        //  底部布局
        mFooterView = View.inflate(this, R.layout.sc_item_task_center_footer, null);
        mCountdownText = mFooterView.findViewById(R.id.tv_item_task_center_countdown);
        mGoldCoinNum.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));

        // A blank 40dp header adds space above the first row of either list.
        View listHeader = new View(this);
        listHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 40f)));

        mGoldListView.addHeaderView(listHeader);

        goldTaskAdapter = new GoldTaskAdapter(this, taskList);
        goldGoodsAdapter = new GoldGoodsAdapter(this, goldGoodsList);
        goldItemClickListener = new TaskItemClickListener();
        //  没有数据时， 加载布局
        View nullLayout = findViewById(R.id.fl_retry_refresh);
        retryLayout = nullLayout.findViewById(R.id.ll_retry_refresh);
        loadingBar = nullLayout.findViewById(R.id.pb_item_loading);
        retryRefresh = nullLayout.findViewById(R.id.tv_item_retry);
        // The loading state comes first: spinner shown and retry hidden until a request finishes
        // or the network check fails.
        retryLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        mGoldListView.setEmptyView(nullLayout);

        // Reads the shared counter's current value, so the footer has a time before the first tick
        // arrives.
        goldTaskCountdown = MultiCountdown.getInstance().getCounter("gold_task");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
        mConfirmDialog = new GenderConfirmDialog(this);
        mConfirmDialog.setListener(new DialogHelper.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                openProfileEdit();
            }

            @Override
            public void onCancel() {
            }
        });

        // bindListeners needs the adapters and views created above, and refreshData's callbacks
        // update retryLayout and loadingBar, which are also found above.
        showEarnTab();
        bindListeners();
        refreshData();
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        // Status bar padding is applied by initViews itself.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 comes from openSubscription and reloads only after a successful subscription; 103
        // comes from the likes list and goes to tab 0; 1 is the code passed to
        // ChallengeLauncher.openLogin in handleTokenInvalid and reloads on success.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean subscribed = data.getBooleanExtra("extras_subs_result", false);
                    if (subscribed) {
                        refreshData();
                    }
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                navigateToTab(0);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_task_center_back) {
            onBackPressed();
        } else if (view.getId() == R.id.iv_task_center_help_container) {
            // isFastClick filters rapid repeat taps, so the page is not opened twice.
            if (ClickUtils.isFastClick()) {
                return;
            }
            openHelpPage();
        } else if (view.getId() == R.id.tv_task_center_earn) {// Earn Button
            // Tapping the active tab does nothing, which also keeps showEarnTab from adding the
            // footer a second time.
            if (currentGoldTab == 0) {
                return;
            }
            showEarnTab();
            updateRetryText();
        } else if (view.getId() == R.id.tv_task_center_spend) {// Spend Button
            if (currentGoldTab == 1) {
                return;
            }
            // Spend Button
            showSpendTab();
            updateRetryText();
        } else if (view.getId() == R.id.ll_task_center_check_in) {// Check-In Button
            // A rapid repeat tap or a missing network cancels the check-in.
            if (ClickUtils.isFastClick() || ChatUtils.checkNetworkAndToast(this)) {
                return;
            }
            requestCheckIn();
        } else if (view.getId() == R.id.ll_task_center_invite) {// Invite Button
            // The share click is tracked before the guards, so taps that are then blocked are
            // still counted.
            ChallengeLauncher.trackEventWithParams("chat_share_click", "from", "task");
            if (ClickUtils.isFastClick() || ChatUtils.checkNetworkAndToast(this)) {
                return;
            }
            ChallengeLauncher.shareInviteFriends(this, "task");
        } else if (view.getId() == R.id.tv_item_retry) {// Retry Button
            // Same conditions as updateRetryText: when the button shows the empty-goods prompt it
            // opens the playland and closes this screen, and otherwise it reloads.
            if (CollectionUtils.isEmpty(goldGoodsList)
                    && PackageInfo.isSnapLiteApp()
                    && currentGoldTab == 1) {
                ChallengeNavigator.openPlayland(this);
                finish();
            } else {
                refreshData();
            }
        } else if (view.getId() == R.id.ll_task_center_gold_coin_number) {
            GoldCoinPackageActivity.start(this, "task_center");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViewParams runs before super.onCreate, so itemWidth, itemHeight, mUserInfo and mFrom
        // are set before the base class's creation steps; checkArguments, resizeItemView and
        // refreshData all read them.
        initViewParams();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A running coin animation is stopped, and the countdown listener added in bindListeners
        // is removed so later ticks no longer call initData here.
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        MultiCountdown.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!animationStarted) {
            animationStarted = true;
            animationView.playAnimation();
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_task_center);
    }

    @Override
    protected void initData() {
        // An empty value hides the label with INVISIBLE, which keeps its space in the layout;
        // otherwise it gets a plus sign, e.g. "20" becomes "+20".
        if (TextUtils.isEmpty(UserManager.getInstance().sessionId)) {
            mCheckInText.setVisibility(View.INVISIBLE);
        } else {
            mCheckInText.setVisibility(View.VISIBLE);
            mCheckInText.setText(String.format("+%s", UserManager.getInstance().sessionId));
        }
        if (TextUtils.isEmpty(UserManager.getInstance().sessionName)) {
            mInviteText.setVisibility(View.INVISIBLE);
        } else {
            mInviteText.setVisibility(View.VISIBLE);
            mInviteText.setText(String.format("+%s", UserManager.getInstance().sessionName));
        }
        // The string resource's placeholder receives the remaining time formatted by
        // FormatUtils.formatDuration.
        mCountdownText.setText(String.format(getString(R.string.sc_text_list_coins_refresh),
                FormatUtils.formatDuration(goldTaskCountdown)
        ));
    }

    @Override
    protected boolean checkArguments() {
        // Without a current user there is no uid for the requests in refreshData.
        return mUserInfo != null;
    }

    private void resizeItemView(View itemView) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Overwrites the size the tile had from its layout with the values computed in
        // initViewParams.
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        itemView.setLayoutParams(layoutParams);
    }
    //  打开任务对应的tab页
    private void navigateToTab(int tabIndex) {
        // When isSnapLiteApp is true, screens open directly by index: 1 the playland, 2 the chat
        // list, 3 the menu with 5, and anything else the default home page; other builds route to
        // the vote homepage with tabIndex as an extra and close this screen.
        if (PackageInfo.isSnapLiteApp()) {
            if (tabIndex == 2) {
                ChallengeNavigator.openChatList(this);
            } else if (tabIndex == 1) {
                ChallengeNavigator.openPlayland(this);
            } else if (tabIndex == 3) {
                ChallengeNavigator.openMenu(this, 5);
            } else {
                ChallengeNavigator.openHomePageDefault(this);
            }
        } else {
            Router.getInstance().build("challenge/vote/homepage")
                    .putExtra("tabIndex", tabIndex)
                    .exec(this);
            finish();
        }
    }

    /**
     * Shows the token-expired toast. When isSnapLiteApp is true it revalidates the login here,
     * then stores the result and reloads, or closes on cancel or error. Other builds open the
     * login screen with request code 1.
     */
    private void handleTokenInvalid() {//Token过期
        showLongToastMessage(DisplayUtils.getString(this, R.string.text_token_invalid));
        if (PackageInfo.isSnapLiteApp()) {
            LoginFacade.validateLoginToken(this, new ThirdLoginListener() {
                @Override
                public void onUserInfo(UserInfoFromThirdPart userInfo) {

                }

                @Override
                public void onLoginSuccess(LoginResultModel model, boolean isNewUser) {
                    UserManager.getInstance().onLogin(model);
                    refreshData();
                }

                @Override
                public void cancel() {
                    finish();
                }

                @Override
                public void onError(int errorCode, String message) {
                    finish();
                }
            }, PackageInfo.getAppType());
        } else {
            ChallengeLauncher.openLogin(this, 1);
        }
    }

    @Override
    public void onCounterTick(String tag, long interval) {
        // Only the "gold_task" counter is used; each tick stores the remaining time and reruns
        // initData to redraw the footer and both reward labels.
        if ("gold_task".equals(tag)) {
            goldTaskCountdown = interval;
            initData();
        }
    }

    /**
     * 任务点击处理逻辑
     */
    private void handleTaskAction(String jumpTo, int position) {
        if (jumpTo == null) {
            return;
        }
        // When isSnapLiteApp is true, every action except exchange_vip first passes
        // checkAgeAndUserInfo, which stops here if profile info is missing or the user is
        // underage.
        if (PackageInfo.isSnapLiteApp() &&
                !"exchange_vip".equals(jumpTo) &&
                checkAgeAndUserInfo())
            return;
        switch (jumpTo) {
            // Jump strings map to tab indexes for navigateToTab: main 0, play_land 1, friend_list
            // 2.
            case "main":
                navigateToTab(0);
                break;
            case "play_land":
                navigateToTab(1);
                break;
            case "friend_list":
                navigateToTab(2);
                break;
            case "exchange_vip": {
                // The goods row at this position supplies the VIP list passed to the subscription
                // screen; with no list nothing opens.
                GoldGoods goldGoods = goldGoodsAdapter.getItem(position);
                if (goldGoods.mVIPList != null) {
                    openSubscription(goldGoods.mVIPList);
                }
                break;
            }
            case "like_list": {
                // When isSnapLiteApp is true only a toast is shown; other builds open the likes
                // list with request code 103, whose successful result goes to tab 0.
                if (PackageInfo.isSnapLiteApp()) {
                    showLongToastMessage("sorry");
                } else {
                    ActivityNavigator.startActivityForResult(this,
                            LikesListActivity.class,
                            new LikesListActivity.ActivityBundleInfo(),
                            103);
                }
                break;
            }
            // sign_in, invite and any unknown jump string do nothing here.
            case "sign_in":
                break;
            case "invite":
                break;
            default:
        }
    }

    private void openSubscription(ArrayList<VIPGoods> vipList) {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        // Passes the VIP goods list and source 8 to SubscriptionActivity; the result returns under
        // request code 102.
        intent.putExtra("extras_goods", vipList);
        intent.putExtra("extras_from", 8);
        startActivityForResult(intent, 102);
    }

    /**
     * Set on both adapters in bindListeners. currentGoldTab at tap time decides which adapter the
     * position refers to, and both branches log the same click event, with the task or goods
     * number as user_action, before acting on the row's jump string.
     */
    class TaskItemClickListener implements GoldItemClickListener {

        @Override
        public void onItemClick(View v, int postion) {
            if (currentGoldTab == 0) {
                GoldTask goldTask = goldTaskAdapter.getItem(postion);
                Map<String, String> params = new HashMap<>();
                params.put("state", UserManager.getInstance().getCurrentUser().isVipUser() ? "vip" : "coins");
                params.put("user_action", goldTask.mTaskNo);
                ChallengeLauncher.trackEventWithMap("social_coins_list_click", params);
                //  任务
                handleTaskAction(goldTask.mJump, postion);
            } else if (currentGoldTab == 1) {
                GoldGoods goldGoods = goldGoodsAdapter.getItem(postion);
                Map<String, String> params = new HashMap<>();
                params.put("state", UserManager.getInstance().getCurrentUser().isVipUser() ? "vip" : "coins");
                params.put("user_action", goldGoods.mGoodsNo);
                ChallengeLauncher.trackEventWithMap("social_coins_list_click", params);
                //  商品
                handleTaskAction(goldGoods.mJump, postion);
            }
        }
    }

}
