/*
 * Runs the soulmate activity join page: a two-column grid of sample matching cases, plus either
 * the Facebook and Google login buttons or, once a user is known, a join button. Login goes
 * through LoginFacade, whose results arrive in the ThirdLoginListener callbacks. A successful
 * login either opens HeadImageEditActivity with request code 4097 or joins at once, and a
 * RESULT_OK from that request also joins. Joining sends a signed joinActivity request; on success
 * the contest is marked joined and, after an optional award animation, the home page opens and the
 * activity finishes with RESULT_OK. Every analytics event reuses the one eventParams map, which is
 * cleared before each fill.
 */
package com.cydelor.challenge.snap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.bean.MatchingCase;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.login.LoginPresenter;
import com.cydelor.challenge.server.model.ActivityJoinModel;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.widget.SelfiePartyAwardView;
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration;
import com.cydelor.challenge.widget.recyclerview.ScrollableGridLayoutManager;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SoulmateActivity extends BaseActivity implements View.OnClickListener, ThirdLoginListener {
    private View titleBarLayout;
    private ImageView backIcon;
    private ImageView titleImage;
    private ImageView rulesHelpIcon;
    private TextView tipsText;
    private View facebookLoginLayout;
    private View googleLoginLayout;
    private View joinLayout;
    private RecyclerView caseRecyclerView;
    private SelfiePartyAwardView awardView;

    /**
     * Null means no logged-in user; updateLoginViews picks the visible buttons from this, and the
     * join request reads its uid.
     */
    private UserBaseInfo userInfo;
    /**
     * Comes from PackageInfo.initPackageType and is passed to both LoginFacade login calls.
     */
    private int loginType;
    /**
     * Holds the provider of the last login attempt ("facebook" or "gmail") so the cancel, success
     * and error events can report it as "from".
     */
    private String thirdPart;
    private LoginFacade thirdLoginHelper;
    private Dialog loadingDialog;
    /**
     * Shared by every tracking call; each caller clears it first so keys such as "click" or
     * "reason" from an earlier event are not sent again.
     */
    private Map<String, String> eventParams = new HashMap<>();

    /**
     * Read from the "source" extra with a default of 0, and turned into a tracking label by
     * setupWindow.
     */
    private int sourceType;

    /**
     * The source code passed here is what setupWindow later maps to the "save" or "camera" label.
     */
    public static void launch(Activity activity, int source) {
        Intent intent = new Intent(activity, SoulmateActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate() so userInfo, loginType and sourceType already
        // hold values when any base-class setup runs.
        userInfo = UserManager.getInstance().getCurrentUser();
        loginType = PackageInfo.initPackageType(this);
        sourceType = getIntent().getIntExtra("source", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_charming_selfie);
    }

    @Override
    protected void initViews() {
        ActivityUtils.enableStatusBarTransparent(this);
        titleBarLayout = findViewById(R.id.layout_title_bar);
        backIcon = findViewById(R.id.iv_title_bar_left);
        titleImage = findViewById(R.id.iv_charming_selfie_title);
        rulesHelpIcon = findViewById(R.id.iv_rules_help);
        tipsText = findViewById(R.id.tv_selfie_tips);
        facebookLoginLayout = findViewById(R.id.layout_login_facebook);
        googleLoginLayout = findViewById(R.id.layout_login_google);
        joinLayout = findViewById(R.id.layout_join_competition);
        caseRecyclerView = findViewById(R.id.rcv_case_show);
        awardView = findViewById(R.id.view_award_animator);
        // One loading dialog is created here and reused by both login and join; the listeners are
        // wired only after every view has been found.
        loadingDialog = DialogHelper.createCustomDialog(this);
        resetScreenOrientation();
    }

    /**
     * 设置点击监听与奖励动画结束监听
     */
    private void resetScreenOrientation() {
        // Every clickable view routes to onClick, which dispatches on the view id.
        backIcon.setOnClickListener(this);
        rulesHelpIcon.setOnClickListener(this);
        facebookLoginLayout.setOnClickListener(this);
        googleLoginLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);

        // Closing the award animation ends the flow the same way as a join with no award: open
        // home, return RESULT_OK, finish.
        awardView.setOnDismissListener(new SelfiePartyAwardView.DismissListener() {
            @Override
            public void onDismiss() {
                openHome();
                setResult(RESULT_OK);
                finish();
            }
        });

        // LoginFacade gets this activity both as host and as ThirdLoginListener, so its results
        // come back to cancel, onLoginSuccess and onError.
        thirdLoginHelper = new LoginFacade(this, this);
    }

    @Override
    protected void initData() {
        // 设置标题栏为实现沉浸式状态栏留出空间
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBarLayout.getLayoutParams();
        // From KitKat on, the title bar is pushed below the status bar by status bar height plus
        // 10dp, e.g. a 72px status bar and 30px for 10dp give a 102px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.topMargin = DisplayUtils.getStatusBarHeight(this) + DisplayUtils.dpToPx(this, 10.0F);
        }

        titleBarLayout.setLayoutParams(layoutParams);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white);

        // 根据当前版本设置标题的位置
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) titleImage.getLayoutParams();
        // Before KitKat the status bar height is taken off the title image margin, matching the
        // title bar, which gets no status bar offset on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams2.topMargin = getResources().getDimensionPixelSize(R.dimen.sc_charming_title_top_margin);
        } else {
            layoutParams2.topMargin = getResources().getDimensionPixelSize(R.dimen.sc_charming_title_top_margin) - DisplayUtils.getStatusBarHeight(this);
        }

        titleImage.setLayoutParams(layoutParams2);
        // 153 of 255 is the 0.6; mutate() keeps this alpha change from reaching other users of the
        // same background drawable.
        tipsText.getBackground().mutate().setAlpha(153);  // 0.6 透明
        // userInfo was already set in onCreate, so the page opens with either the join button or
        // the login buttons.
        updateLoginViews();

        // 刷新case页面
        caseRecyclerView.setNestedScrollingEnabled(false);
        // Two columns with 16dp spacing; CaseAdapter makes each cell a square sized from the
        // screen width.
        caseRecyclerView.setLayoutManager(new ScrollableGridLayoutManager(this, 2));
        caseRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(this, 16.0F), false, false));
        caseRecyclerView.setAdapter(new CaseAdapter(this, MatchingCaseProvider.buildMatchingCases(this)));
    }

    /**
     * Opens the rules web page with the device language as the "lang" parameter, e.g. "en" under
     * an English locale.
     */
    private void openRulesPage() {
        WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
        String url = SubscriptionBanners.ActivityUrls.getSwipePartyUrl();
        info.url = url;
        info.title = DisplayUtils.getString(this, R.string.snap_chat_charm_selfie_detailed_rules_1);
        info.paramMap = new HashMap<>();
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        info.paramMap.put("lang", language);
        ActivityNavigator.startActivity(this, WebViewActivity.class, info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-show event fires on every resume, so coming back from the rules page or profile
        // editing counts again.
        eventParams.clear();
        eventParams.put("source", setupWindow());
        eventParams.put("type", "soulmate");
        ChallengeLauncher.trackEventWithMap("activity_join_page_show", eventParams);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick flags are dropped before dispatch, so a flagged double
        // tap does not start login or join twice.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            onBackPressed();

        } else if (id == R.id.iv_rules_help) {
            eventParams.clear();
            eventParams.put("from", setupWindow());
            eventParams.put("type", "soulmate");
            eventParams.put("click", "help");
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams);
            openRulesPage();

        } else if (id == R.id.layout_login_facebook) {
            loginWithThirdPart("facebook");  // 点击facebook登录之后触发
        } else if (id == R.id.layout_login_google) {
            loginWithThirdPart("gmail");  // 点击google登录之后触发
        } else if (id == R.id.layout_join_competition) {
            eventParams.clear();
            eventParams.put("from", setupWindow());
            eventParams.put("type", "soulmate");
            eventParams.put("click", "join");
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams);
            isWindowTranslucent();  // 点击参与active之后触发
        }
    }

    @Override
    public void cancel() {
        // For a cancelled login, this tracks the provider kept in thirdPart and closes the loading
        // dialog that loginWithThirdPart showed.
        eventParams.clear();
        eventParams.put("source", setupWindow());
        eventParams.put("from", thirdPart);
        ChallengeLauncher.trackEventWithMap("activity_chat_login_cancel", eventParams);

        DialogHelper.dismissDialog(loadingDialog);
    }

    public void loginWithThirdPart(String thirdPartType) {
        eventParams.clear();
        eventParams.put("source", setupWindow());
        eventParams.put("third_part", thirdPartType);
        ChallengeLauncher.trackEventWithMap("activity_chat_login_page_click", eventParams);

        this.thirdPart = thirdPartType;

        // 检测网络连接状态
        if (ChatUtils.checkNetworkAndToast(this)) {
            // When checkNetworkAndToast returns true the attempt stops before the loading dialog
            // is shown, so nothing is left to dismiss.
            return;
        }

        loadingDialog.show();
        // "facebook" selects loginWithAgentOne and "gmail" falls through to loginWithAgentTwo,
        // matching the two buttons in onClick.
        if ("facebook".endsWith(thirdPartType)) {
            thirdLoginHelper.loginWithAgentOne(loginType);
        } else {
            thirdLoginHelper.loginWithAgentTwo(loginType);
        }
    }

    @Override
    public void onLoginSuccess(LoginResultModel loginResultModel, boolean isSuper) {
        eventParams.clear();
        eventParams.put("source", setupWindow());
        eventParams.put("from", thirdPart);
        ChallengeLauncher.trackEventWithMap("activity_login_regist_success_type", eventParams);

        DialogHelper.dismissDialog(loadingDialog);

        showLongToast(R.string.str_login_success);

        // userInfo is replaced before updateLoginViews so the login buttons hide and the join
        // button shows.
        userInfo = UserBaseInfo.copyFromLoginResult(loginResultModel);
        updateLoginViews();
        UserManager.getInstance().onLogin(loginResultModel);
        LoginPresenter.onLoginSuccess(getApplicationContext(), true);

        // A new user, or one for whom UserManager reports no first image, must set an avatar
        // before joining; the result comes back through onActivityResult with request code 4097.
        if (loginResultModel.isNewUser || !UserManager.getInstance().hasFirstImage() || !UserManager.getInstance().hasFirstImage()) {

            eventParams.clear();
            eventParams.put("source", setupWindow());
            eventParams.put("complete_profile_type", "complete_profile_avatar");
            ChallengeLauncher.trackEventWithMap("event_id_complete_profile_start", eventParams);
            Intent intent = new Intent(this, HeadImageEditActivity.class);
            intent.putExtra("jump_complete_info", true);
            startActivityForResult(intent, 4097);

        } else {
            isWindowTranslucent();  // 登录后无需完善资料，直接参加活动
        }
    }

    @Override
    public void onError(int errcode, String msg) {
        DialogHelper.dismissDialog(loadingDialog);
        showLongToast(R.string.toast_network_error_and_retry);

        // Trace: code 7 while offline shows the dialog here and is logged as "no_network" below;
        // code 7 while online skips this block and shows the same dialog in the chain below,
        // logged as "other". Either way the dialog appears once.
        if (errcode == 7 && !NetworkUtils.isNetworkAvailable(this)) {
            DialogHelper.showConfirmMessageDialog(this, getString(R.string.sc_toast_complete_profile_age), "", getString(R.string.text_ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, null);
        }

        eventParams.clear();
        eventParams.put("source", setupWindow());
        eventParams.put("from", thirdPart);
        // Branch order matters: codes 3 and 5 keep their server-side reasons even when offline,
        // while every other code is logged as "no_network" when offline before its own reason is
        // checked.
        if (errcode == 3) {
            eventParams.put("reason", "our");
        } else if (errcode == 5) {
            eventParams.put("reason", "our_network");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            eventParams.put("reason", "no_network");
        } else if (errcode == 1 || errcode == 4) {
            eventParams.put("reason", "init_fail");
        } else if (errcode == 2 || errcode == 6) {
            eventParams.put("reason", "third_part");
        } else if (errcode == 7) {
            DialogHelper.showConfirmMessageDialog(this, getString(R.string.sc_toast_complete_profile_age), "", getString(R.string.text_ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, null);
            eventParams.put("reason", "other");
        } else {
            eventParams.put("reason", "other");
        }
        ChallengeLauncher.trackEventWithMap("activity_chat_login_fail", eventParams);
    }

    @Override
    public void onUserInfo(UserInfoFromThirdPart userInfoFromThirdPart) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results go to LoginFacade first so the login provider can finish its own flow; the 4097
        // check then handles the profile step.
        thirdLoginHelper.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            isWindowTranslucent();  // 完成个人资料后参加活动
        }
    }

    /**
     * Sends the join request for the current user, so userInfo must be non-null because its uid
     * builds both the path and the call arguments; it is reached from the join button, after login
     * or after profile editing.
     */
    private void isWindowTranslucent() {
        // Stops when offline or when the activity is closing, before any dialog is shown or
        // request is sent.
        if (ChatUtils.checkNetworkAndToast(this) || isFinishing()) {
            return;
        }

        // The dialog may still be showing from login, so it is shown only when hidden.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Example: uid 42 gives "/activities/42/join/1"; this path is signed with
        // UserManager.signUrl and sent along with the same uid and activity id 1.
        String path = String.format(Locale.US, "/activities/%s/join/%s", userInfo.uid, 1);

        ChallengeApi api = ApiFactory.createApiService();
        api.joinActivity(userInfo.uid, 1, userInfo.uid, UserManager.signUrl(path)).enqueue(new ApiCallback<BaseResponseModel<ActivityJoinModel>>() {
            @Override
            protected void onSuccess(BaseResponseModel<ActivityJoinModel> data) {
                // Marked joined before the award check, so it is recorded whether or not an award
                // comes back.
                ChallengeConfig.markSnapSelfieContestJoined(SoulmateActivity.this);

                // A positive awardCount plays the award animation and adds the count to pollTime;
                // the page then closes through the award view's dismiss listener rather than here.
                if (data.data.awardCount > 0) {
                    awardView.show();  // 展示奖励动画
                    // 增加奖励
                    UserManager.getInstance().pollTime += data.data.awardCount;
                    GoldManager.notifyListeners(true);
                } else {
                    openHome();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<ActivityJoinModel> data) {
                if (isFinishing()) {
                    return;
                }

                // An account error logs the user out and clears userInfo so the login buttons come
                // back; the network-error toast below still shows for this and every other code.
                if (isAccountException(data.code)) {  // 账号异常
                    showLongToast(R.string.text_token_invalid);
                    UserManager.getInstance().logout(SoulmateActivity.this);
                    userInfo = null;
                    updateLoginViews();
                }

                showLongToast(R.string.sc_toast_network_error);
            }

            @Override
            protected void onFail(int e, String msg) {
                showLongToast(R.string.sc_toast_network_error);
            }

            @Override
            protected void onAfter() {
                super.onAfter();
                // Dismisses the loading dialog from login or join unless the activity is already
                // finishing.
                if (!isFinishing()) {
                    DialogHelper.dismissDialog(loadingDialog);
                }
            }
        });
    }

    /**
     * Exactly one state is visible: the join button when a user is known, both login buttons
     * otherwise.
     */
    private void updateLoginViews() {
        if (userInfo != null) {
            joinLayout.setVisibility(View.VISIBLE);
            googleLoginLayout.setVisibility(View.GONE);
            facebookLoginLayout.setVisibility(View.GONE);
        } else {
            joinLayout.setVisibility(View.GONE);
            googleLoginLayout.setVisibility(View.VISIBLE);
            facebookLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracking label for the launch source: sourceType 4 gives "save", and any other value,
     * including the default 0, gives "camera".
     */
    private String setupWindow() {
        return sourceType == 4 ? "save" : "camera";
    }

    private void openHome() {
        ChallengeNavigator.openHomePageDefault(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the award animation shows, because its dismiss listener is what
        // closes the page.
        if (awardView.isShowing()) {
            return;
        }

        eventParams.clear();
        eventParams.put("from", setupWindow());
        eventParams.put("type", "soulmate");
        eventParams.put("click", "back");
        ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams);
        super.onBackPressed();
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // A dialog still on screen is dismissed before the activity's window goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The adapter for caseRecyclerView
     */
    private static class CaseAdapter extends RecyclerView.Adapter<CaseViewHolder> {

        private LayoutInflater inflater;
        private List<MatchingCase> cases;
        /**
         * Square cell size: (screen width - 64dp) / 2, e.g. (1080 - 192) / 2 = 444px on a 1080px
         * screen where 64dp is 192px.
         */
        private int itemHeight;
        private Context context;

        CaseAdapter(Context context, List<MatchingCase> cases) {
            this.context = context;
            this.cases = cases;
            inflater = LayoutInflater.from(context);
            // 每个case item的高度与宽度相等
            itemHeight = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 64.0F)) / 2;
        }

        @Override
        public void onBindViewHolder(CaseViewHolder holder, int position) {
            MatchingCase matchingCase = cases.get(position);
            // The localized label is joined with ": %s%%" before formatting, so a rate of 95
            // renders as the label followed by ": 95%".
            holder.suitableText.setText(String.format(context.getString(R.string.snap_chat_soulmate_connection_match_index) + ": %s%%", matchingCase.mMatchingRate));
            holder.caseImage.setImageResource(matchingCase.mUserImageRsc);
            holder.storyText.setText(matchingCase.mUserStory);
        }

        @Override
        public int getItemCount() {
            return cases == null ? 0 : cases.size();
        }

        @Override
        public CaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sc_item_charming_case, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each item's height is forced to itemHeight, overriding the height set in the item
            // layout.
            layoutParams.height = itemHeight;
            view.setLayoutParams(layoutParams);
            // mutate() gives each item its own background state, so the 204 of 255 alpha does not
            // spread to other users of that drawable.
            view.getBackground().mutate().setAlpha(204); // 0.8的透明度
            return new CaseViewHolder(view);
        }
    }

    /**
     * Holds the three views that onBindViewHolder fills for each case row.
     */
    private static class CaseViewHolder extends RecyclerView.ViewHolder {

        private TextView suitableText;
        private ImageView caseImage;
        private TextView storyText;

        CaseViewHolder(View itemView) {
            super(itemView);
            suitableText = itemView.findViewById(R.id.tv_item_suitable);
            caseImage = itemView.findViewById(R.id.iv_item_charming_case);
            storyText = itemView.findViewById(R.id.tv_item_story);
        }
    }
}
