/*
 * Drives a login screen: it starts third-party sign-in through a LoginFacade it listens to, reacts
 * to success or error, and routes the signed-in user to profile completion, an invite request or
 * the next screen. Deep-link query values switch on invite or migrate handling, kept in instance
 * flags that the success and error callbacks read later. Static helpers hold the shared
 * after-login work, such as starting messaging, loading feature switches, subscriptions, area
 * config, the push token and liked counts, and ensureLoggedIn reaches them without a presenter.
 * initLogin, reached through restartLogin, must run before any login starts because it creates the
 * facade and sets loginType.
 */
package com.cydelor.challenge.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.selfie.route.Router;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.api.UserInfoRepository;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.messaging.MqttManager;
import com.cydelor.challenge.push.systemPush.PushTopicManager;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.server.model.InviteModel;
import com.cydelor.challenge.server.model.LikeCountModel;
import com.cydelor.challenge.server.model.SwitchPairResult;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.subscription.SubscriptionManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.CountdownManager;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The presenter is its own ThirdLoginListener, so the facade created in initLogin calls back into
 * onLoginSuccess, onError, onUserInfo and cancel.
 */
public class LoginPresenter implements ThirdLoginListener {

    private static final String TAG = "a";
    /**
     * Replaced on each startThirdPartyLogin and closed by cancel, onError, onLoginSuccess or
     * dismissProgress.
     */
    public Dialog progressDialog;
    private Activity activity;
    private LoginView view;
    /**
     * Null until initLogin runs, so startThirdPartyLogin and the migrate dialog buttons depend on
     * initLogin having been called first.
     */
    LoginFacade loginHelper;
    /**
     * Set from a migrate deep link; while still set and unconfirmed it selects the migrate success
     * and failure toasts.
     */
    private boolean migrateMode;
    /**
     * Set from an invite deep link; for a new user it sends the invite request before routing.
     */
    private boolean inviteMode;
    private Uri deepLinkUri;
    private String thirdPartType = null;
    /**
     * Package type from PackageInfo, filled by setupPrivacyLinks and passed to both facade login
     * calls.
     */
    public int loginType = 0;
    /**
     * Taken from the launching intent's config extra, falling back to "login" when absent or
     * empty.
     */
    private String loginConfig;
    /**
     * Set only by the first migrate-dialog button, together with clearing migrateMode.
     */
    private boolean migrateConfirmed;
    /**
     * Gates routeAfterUserLoaded: while false, both profile-completion branches are skipped and
     * the user goes straight to navigateAfterLogin.
     */
    private boolean profileCompletePending = false;

    public LoginPresenter(Activity activity, LoginView view) {
        this.activity = activity;
        this.view = view;
    }

    public void setProfileCompletePending(boolean pending) {
        this.profileCompletePending = pending;
    }

    /**
     * Called by the facade when sign-in is cancelled; closes the progress dialog and tracks
     * chat_login_fail with reason no_network when the device is offline, else user_cancel.
     */
    @Override
    public void cancel() {
        DialogHelper.dismissDialog(progressDialog);

        Map<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(getThirdPartType())) {
            map.put("from", getThirdPartType());
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            map.put("reason", "no_network");
        } else {
            map.put("reason", "user_cancel");
        }
        map.put("from_page", view.getFromPage());
        ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
    }

    public int getLoginType() {
        return loginType;
    }

    public LoginFacade getLoginHelper() {
        return loginHelper;
    }

    public String getThirdPartType() {
        return thirdPartType;
    }

    /**
     * Public entry to initLogin; calling it again replaces the facade and reloads the config extra
     * and privacy links.
     */
    public void restartLogin() {
        initLogin();
    }

    private void initLogin() {
        // The presenter passes itself, so every facade result comes back through the listener
        // methods of this class.
        loginHelper = new LoginFacade(activity, this);

        loginConfig = activity.getIntent().getStringExtra("config");
        if (TextUtils.isEmpty(loginConfig)) {
            loginConfig = "login";
        }

        setupPrivacyLinks();
    }

    /**
     * Opens the first missing profile step, checked in the order gender, then age verification,
     * then the full profile page, all under request code 18, and tracks which step opened. For
     * example, a known gender with an unverified age opens the gender and birthday editor with
     * type complete_profile_birthday.
     */
    private void openCompleteProfile() {
        Map<String, Object> map = new HashMap<>();
        if (!UserManager.getInstance().isGenderKnown()) {
            Intent intent = new Intent(activity, GenderAndBirthdayEditActivity.class);
            activity.startActivityForResult(intent, 18);
            map.put("complete_profile_type", "complete_profile_gender");
        } else if (!UserManager.getInstance().isAgeVerified()) {
            Intent intent = new Intent(activity, GenderAndBirthdayEditActivity.class);
            activity.startActivityForResult(intent, 18);
            map.put("complete_profile_type", "complete_profile_birthday");
        } else {
            UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
            UserProfileActivity.Companion.start(activity, userInfo.uid, userInfo.userName, userInfo.headImg, userInfo.subType, "", 18);
            map.put("complete_profile_type", "complete_profile_all");
        }
        ChallengeLauncher.trackEventWithMap("event_id_complete_profile_start", map);
    }

    /**
     * Fills the view's terms and privacy texts from resources looked up by name and picks the
     * privacy page address by whether the package is the CamSelfie one; it also stores loginType,
     * so it must precede any login start.
     */
    private void setupPrivacyLinks() {
        loginType = PackageInfo.initPackageType(activity);
        view.setTermsText(getStringByName("str_login_privacypolicy_termsofuse"));
        view.setServiceUrl("http://res.company.example/aboutus/src/Service.html");
        view.setPrivacyText(getStringByName("str_login_privacypolicy_privacypolicye"));
        view.setPrivacyUrl(PackageInfo.isCamSelfie(activity) ? "http://res.company.example/aboutus/src/policy.html" : "http://res.company.example/aboutus/src/policy.snaplite.html");
        view.setTermsAndPrivacyText(getStringByName("str_login_privacypolicy_termsofuse_and_privacypolicy"));
    }

    /**
     * Does nothing without a current user; otherwise posts unread=false and on success caches the
     * sum of the three like counts as the rewind count, e.g. 4 liked, 1 super-liked and 2 other
     * gives 7. Failures leave the cached value as it was.
     */
    public static void refreshLikedCount() {
        UserBaseInfo user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("unread", false);

        String url = UserManager.signUrl(String.format(Locale.ENGLISH, "/sns/%s/likednum", user.uid));
        ApiFactory.createApiService()
                .getLikedNum(user.uid, body, user.uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<LikeCountModel>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<LikeCountModel> response) {
                        UserManager.getInstance().setCachedRewindCount(response.data.likedCount + response.data.superLikedCount + response.data.otherLikedCount);
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMessage) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeCountModel> response) {
                    }
                });
    }

    /**
     * Asks for the area IDs of the device's default country code, such as US, and stores only the
     * first; a null or empty list, or a failed call, keeps the stored area ID.
     */
    private static void loadCountryConfig() {
        String countryId = Locale.getDefault().getCountry();
        ChallengeApi api = ApiFactory.createApiService();
        api.getAreaIds(countryId).enqueue(new ApiCallback<BaseResponseModel<List<Integer>>>() {
            @Override
            protected void onSuccess(BaseResponseModel<List<Integer>> response) {
                List<Integer> data = response.data;
                if (data == null || data.isEmpty()) {
                    return;
                }
                ChallengeConfig.setCurrentAreaId(UserManager.getInstance().getContext(), response.data.get(0));
            }

            @Override
            protected void onFail(int errorCode, String errorMessage) {
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<Integer>> response) {
            }
        });
    }

    /**
     * Fetches the profile only when none is cached; it reads the uid directly, and its one caller,
     * onLoginSuccess, checks for a current user first.
     */
    private static void syncUserData() {
        if (UserManager.getInstance().getUserProfile() == null) {
            UserInfoRepository.fetchProfile(UserManager.getInstance().getCurrentUser().uid, null);
        }
    }

    /**
     * Returns false outside migrate mode so the caller starts login itself; otherwise shows the
     * migrate dialog and returns true, leaving login to the dialog's buttons.
     */
    public boolean showMigrateConfirm() {
        if (!migrateMode) {
            return false;
        }

        DialogHelper.showNormalTipsDialog(activity,
                DisplayUtils.getString(activity, R.string.sc_migrate_account),
                DisplayUtils.getString(activity, R.string.sc_dialog_migrate_account_are_you_sure),
                R.drawable.sc_image_migrate_account,
                DisplayUtils.getString(activity, R.string.sc_migrate_account_wanna_more_later),
                DisplayUtils.getString(activity, R.string.sc_migrate_account_wanna_more_migrate),
                new DialogInterface.OnClickListener() {
                    // First button: leaves migrate mode and marks it confirmed, so a later success
                    // or 5000 error uses the normal messages, then logs in without migrate
                    // parameters.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        migrateMode = false;
                        migrateConfirmed = true;
                        startThirdPartyLogin();
                    }
                }, new DialogInterface.OnClickListener() {
                    // Second button: keeps migrate mode and, when a deep link is stored, hands the
                    // facade the link's uuid as preUuid with ifMigrate=1 before logging in.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> extraParams = new HashMap<>(2);
                        if (deepLinkUri != null) {
                            // 旧uid
                            String uid = deepLinkUri.getQueryParameter("uid");
                            extraParams.put("preUuid", deepLinkUri.getQueryParameter("uuid"));
                            extraParams.put("ifMigrate", 1);
                            loginHelper.setExtraParams(extraParams);
                        }
                        startThirdPartyLogin();
                    }
                });

        return true;
    }

    /**
     * Resolves a string resource from its name at runtime; an unknown name yields identifier 0,
     * and getString then throws Resources.NotFoundException.
     */
    private String getStringByName(String sn) {
        return activity.getResources().getString(activity.getResources().getIdentifier(sn,
                "string", activity.getPackageName()));
    }

    /**
     * Fetches goods only when a current user with a non-empty uid exists.
     */
    private static void syncSubscription(Context context) {
        if (UserManager.getInstance().getCurrentUser() != null
                && !StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().uid)) {
            new SubscriptionManager(context).fetchGoods(UserManager.getInstance().getCurrentUser().uid);
        }
    }

    /**
     * Skips all work without a current user and uid; otherwise loads the feature switch list and
     * writes each known switch to ChallengeConfig, where status 1 means enabled. Unknown switch
     * names are ignored, and a failed call changes nothing.
     */
    public static void applyFuncSwitches(final Context context) {
        if (UserManager.getInstance().getCurrentUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().uid)) {
            return;
        }

        String url = UserManager.signUrl("/sns/switches");
        ApiFactory.createApiService().getSwitchPairs(UserManager.getInstance().getCurrentUser().uid, context.getPackageName(), "v1",
                UserManager.getInstance().getCurrentUser().uid, url).enqueue(new ApiCallback<BaseResponseModel<List<SwitchPairResult>>>() {
            @Override
            protected void onSuccess(BaseResponseModel<List<SwitchPairResult>> response) {
                if (CollectionUtils.isEmpty(response.data)) {
                    return;
                }
                for (SwitchPairResult kv : response.data) {
                    switch (kv.funcSwitch) {
                        case "game":
                            ChallengeConfig.setGameIconSwitch(context, 1 == kv.status);
                            break;
                        // With status 1 and expire "30", 30 seconds are saved; a non-numeric
                        // expire only prints the stack trace; any other status saves 0.
                        case "randomMatch":
                            if (1 == kv.status) {
                                if (!CollectionUtils.isEmpty(kv.config) && kv.config.get("expire") != null) {
                                    try {
                                        int cd = Integer.parseInt(kv.config.get("expire"));
                                        ChallengeConfig.saveSecondsForDatingActivity(context, cd);
                                    } catch (NumberFormatException nfe) {
                                        nfe.printStackTrace();
                                    }
                                } else {
                                    // an enabled random match without an expire value keeps the current setting
                                    break;
                                }
                            } else {
                                ChallengeConfig.saveSecondsForDatingActivity(context, 0);
                            }
                            break;
                        case "googleTranslate":
                            ChallengeConfig.setTranslateSwitch(context, 1 == kv.status);
                            break;
                        case "voiceChat":
                            ChallengeConfig.setVoiceChatSwitch(context, 1 == kv.status);
                            break;
                        case "targetGiftList":
                            ChallengeConfig.setTargetGiftListSwitch(context, 1 == kv.status);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            protected void onFail(int errorCode, String errorMessage) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<SwitchPairResult>> response) {

            }
        });
    }


    /**
     * Run only from onLoginSuccess(Context, boolean) when isAlreadyLogin is true; the steps are
     * called in sequence here without checking any result.
     */
    private static void runPostLoginTasks(Context cxt) {
        applyFuncSwitches(cxt);
        syncSubscription(cxt);
        PushTopicManager.fetchAndSubscribe(cxt);
        loadCountryConfig();
        refreshPushToken(cxt);
        GoldManager.fetchGoldTasks(null);
        refreshLikedCount();
    }

    /**
     * Stores the link for later invite and migrate parameters and turns on invite or migrate mode
     * from its type query value; a null link or any other type leaves both modes as they were.
     */
    public void handleDeepLink(Uri deepLink) {
        this.deepLinkUri = deepLink;

        if (deepLinkUri != null) {
            LogUtils.logDebug(TAG, "onCreate, deepLink = " + deepLinkUri);
            if ("invite".equals(deepLinkUri.getQueryParameter("type"))) {
                setInviteMode(true);
            } else if ("migrate".equals(deepLinkUri.getQueryParameter("type"))) {
                setMigrateMode(true);
            }
        }
    }

    public void setMigrateMode(boolean migrateMode) {
        this.migrateMode = migrateMode;
    }

    public void setThirdPartType(String thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    /**
     * Returns at once when ChatUtils.checkNetworkAndToast returns true; otherwise shows a progress
     * dialog unless the activity is finishing, then starts the chosen provider with loginType.
     */
    public void startThirdPartyLogin() {
        if (ChatUtils.checkNetworkAndToast(activity)) {
            return;
        }

        if (!activity.isFinishing()) {
            progressDialog = DialogHelper.createCustomDialog(activity);
            progressDialog.show();
        }

        // Agent one, tracked as facebook, is used when thirdPartType is a trailing part of
        // "facebook", such as "facebook" itself; any other value goes to agent two, tracked as
        // gmail.
        if ("facebook".endsWith(thirdPartType)) {
            ChallengeLauncher.trackEventWithParams("chat_login_page_click", "third_part", "facebook");
            loginHelper.loginWithAgentOne(loginType);
        } else {
            ChallengeLauncher.trackEventWithParams("chat_login_page_click", "third_part", "gmail");
            loginHelper.loginWithAgentTwo(loginType);
        }
    }


    public void setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
    }

    /**
     * Opens the home page in a new task when the view asks for it and the app is not SnapLite;
     * otherwise hands RESULT_OK back to the caller. The view is finished in both cases.
     */
    public void navigateAfterLogin() {
        if (view.shouldShowHome() && !PackageInfo.isSnapLiteApp()) {
            Router.getInstance().build("challenge/vote/homepage")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .exec(activity);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        view.finishView();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            DialogHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Facade success path: ignores results once the activity is gone, shows a toast only for a
     * fresh login, registers the user, then runs the shared after-login setup.
     */
    @Override
    public void onLoginSuccess(final LoginResultModel model, boolean isAlreadyLogin) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper.dismissDialog(progressDialog);
        if (!activity.isFinishing() && !isAlreadyLogin) {
            // Only the second migrate button leaves migrateMode set with migrateConfirmed false,
            // so only that path shows the migrate success text.
            if (migrateMode && !migrateConfirmed) {
                ToastUtils.showShortToast(activity, R.string.sc_dialog_migrate_account_migrate_success);
            } else {
                ToastUtils.showShortToast(activity, R.string.str_login_success);
            }
        }

        UserManager.getInstance().onLogin(model);
        // Passes true whatever the facade reported, so runPostLoginTasks always runs after an
        // interactive login.
        onLoginSuccess(activity, true);
        if (!TextUtils.isEmpty(getThirdPartType())) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", getThirdPartType());
            map.put("from_page", view.getFromPage());
            ChallengeLauncher.trackEventWithMap("login_regist_success_type", map);
        }

        if (model.isNewUser && inviteMode) { // 新用户并且邀请期
            // sendInviteRequest routes the user itself once the request ends; every other user is
            // handed to the view's onUserReady.
            sendInviteRequest(UserBaseInfo.copyFromLoginResult(model));
        } else {
            view.onUserReady(UserBaseInfo.copyFromLoginResult(model));
        }
    }

    /**
     * Shared after-login setup used by the presenter and ensureLoggedIn: messaging and profile
     * sync start only when a current user exists, while the countdown context, push topics, gold
     * tasks and user refresh run in every case. With isAlreadyLogin true it also saves the request
     * time and runs runPostLoginTasks.
     */
    public static void onLoginSuccess(Context context, boolean isAlreadyLogin) {
        if (UserManager.getInstance().getCurrentUser() != null) {
            MqttManager.getInstance().start(context);
            syncUserData();
        }
        CountdownManager.getInstance().setContext(context);
        PushTopicManager.subscribeTopic(context, ChallengeConfig.getPushConfig(context));
        GoldManager.refreshGoldTasks();
        UserManager.getInstance().refreshAll(isAlreadyLogin);
        if (isAlreadyLogin) {
            ChallengeConfig.saveRequestTime(context);
            runPostLoginTasks(context);
        }
    }


    /**
     * Needs a current user with both uid and token; it gets the Firebase instance token and posts
     * it only when it differs from the last stored one. The token is stored only after the server
     * accepts it, so a failed upload is retried on the next call.
     */
    public static void refreshPushToken(final Context context) {
        final UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null || StringUtils.isEmpty(userInfo.uid) || StringUtils.isEmpty(userInfo.token)) {
            return;
        }
        if (null == FirebaseInstanceId.getInstance()) {
            return;
        }

        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        LogUtils.logDebug("FireBaseMessage", "get token fail :" + task.getException());
                        return;
                    }
                    final String token = task.getResult().getToken();
                    LogUtils.logDebug("FireBaseMessage", "get token success");

                    String lastSubmittedToken = ChallengeConfig.getFcmToken(context);
                    if (token.equals(lastSubmittedToken)) {
                        return;
                    }

                    LogUtils.logDebug("FireBaseMessage", "refresh token to server");
                    HashMap<String, Object> body = new HashMap<>();
                    body.put("token", token);
                    body.put("tokenVersion", 1);
                    String url = UserManager.signUrl(String.format("/chatmsg/%s/refresh/token", userInfo.uid));
                    ApiFactory.createApiService()
                            .refreshChatToken(userInfo.uid, body, userInfo.uid, url)
                            .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                                @Override
                                protected void onSuccess(BaseResponseModel<String> response) {
                                    ChallengeConfig.setFcmToken(context, token);
                                }

                                @Override
                                protected void onFail(int errorCode, String errorMessage) {

                                }

                                @Override
                                protected void onOtherCode(BaseResponseModel<String> response) {

                                }
                            });
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the inviter uid and uuid from the stored deep link, so handleDeepLink must have stored
     * one; the inviter uid goes into both the signed path and the body. Every outcome ends in
     * routeAfterUserLoaded, except a success that arrives while the activity is finishing.
     */
    private void sendInviteRequest(final UserBaseInfo info) {
        UserInfoFromThirdPart userInfoThirdPart = UserManager.getInstance().getThirdPartyInfo(activity);
        String inviterUid = deepLinkUri.getQueryParameter("invitedby");
        String inviterUuid = deepLinkUri.getQueryParameter("inviteUUID");
        HashMap<String, Object> body = new HashMap<>();
        body.put("uid", info.uid);
        body.put("uuid", userInfoThirdPart.userId);
        // 邀请人信息
        body.put("targetUid", inviterUid);
        body.put("targetUuid", inviterUuid);
        String urlstring = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/invite/%s", info.uid, inviterUid));
        ChallengeApi api = ApiFactory.createApiService();
        api.getInvite(info.uid, inviterUid, body, info.uid, urlstring).enqueue(new ApiCallback<BaseResponseModel<InviteModel>>() {
            @Override
            protected void onFail(int errorCode, String errorMessage) {
                routeAfterUserLoaded(info);
            }

            @Override
            protected void onOtherCode(BaseResponseModel<InviteModel> response) {
                routeAfterUserLoaded(info);
            }

            @Override
            protected void onSuccess(BaseResponseModel<InviteModel> response) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Result 1 adds a success toast; any other result still routes on.
                if (response.data.result == 1) {
                    ToastUtils.showShortToast(activity, "邀请成功");
                }
                routeAfterUserLoaded(info);
            }
        });
    }


    /**
     * Startup refresh without a presenter: with no user it only loads the area config; with fresh
     * config it reruns the shared setup without the post-login batch; otherwise it logs in again
     * with the saved user and on success runs the full setup. Errors and cancel from that re-login
     * are ignored.
     */
    public static void ensureLoggedIn(final Context context) {
        if (UserManager.getInstance().getCurrentUser() == null) {
            loadCountryConfig();
            return;
        }

        // 配置刷新时机检查
        if (ChallengeConfig.isConfigRequestFresh(context)) {
            onLoginSuccess(context, false);
        } else {
            LoginFacade.loginWithSavedUser(context, new ThirdLoginListener() {
                @Override
                public void onLoginSuccess(LoginResultModel model, boolean isAlreadyLogin) {
                    UserManager.getInstance().onLogin(model);
                    LoginPresenter.onLoginSuccess(context, true);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public void onUserInfo(UserInfoFromThirdPart userInfo) {

                }

                @Override
                public void cancel() {

                }
            }, PackageInfo.getAppType());
        }
    }

    /**
     * Picks the next screen once the user is known, and both editor branches need
     * profileCompletePending: a new SnapLite user opens the gender and birthday editor with
     * jump_image_edit, an incomplete profile goes to openCompleteProfile, and everything else to
     * navigateAfterLogin.
     */
    public void routeAfterUserLoaded(UserBaseInfo info) {
        if (info.ifNewUser && PackageInfo.isSnapLiteApp() && profileCompletePending) {
            Intent intent = new Intent(activity, GenderAndBirthdayEditActivity.class);
            intent.putExtra("jump_image_edit", true);
            activity.startActivityForResult(intent, 18);
        } else if (UserManager.isProfileIncomplete(info) && profileCompletePending) {
            openCompleteProfile();
        } else {
            navigateAfterLogin();
        }
    }

    @Override
    public void onUserInfo(UserInfoFromThirdPart userInfo) {

    }

    /**
     * Facade failure path: shows a retry toast with the code, adding the message outside release
     * builds, closes the dialog and tracks chat_login_fail with a reason chosen by code; from_page
     * is only added when a third-party type is set.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!activity.isFinishing()) {
            if (AssertUtils.isRelease()) {
                ToastUtils.showShortToast(activity, DisplayUtils.getString(activity, R.string.toast_network_error_and_retry)
                        + " errorCode :" + errorCode);
            } else {
                ToastUtils.showShortToast(activity, DisplayUtils.getString(activity, R.string.toast_network_error_and_retry)
                        + " errorCode :" + errorCode + " errorMsg :" + errorMsg);
            }
        }
        DialogHelper.dismissDialog(progressDialog);

        Map<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(getThirdPartType())) {
            map.put("from", getThirdPartType());
            map.put("from_page", view.getFromPage());
        }

        // Codes 3 and 5 are classified before the network check and every later code after it, so
        // with no network code 7 gets no dialog and code 5000 is tracked as no_network.
        if (errorCode == 3) {
            map.put("reason", "our");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (errorCode == 5) {
            map.put("reason", "our_network");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            map.put("reason", "no_network");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (errorCode == 1 || errorCode == 4) {
            map.put("reason", "init_fail");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (errorCode == 2 || errorCode == 6) {
            map.put("reason", "third_part");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (errorCode == 7) { // age limit
            DialogHelper.showTwoButtonDialog(activity, activity.getString(R.string.sc_toast_complete_profile_age),
                    "", activity.getString(R.string.text_ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            map.put("reason", "other");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        } else if (errorCode == 5000) {
            // Code 5000 is not tracked when online; the migrate failure toast shows only on the
            // second migrate button path.
            if (migrateMode && !migrateConfirmed) {
                ToastUtils.showShortToast(activity, R.string.sc_dialog_migrate_account_migrate_fail);
            }
        } else {
            map.put("reason", "other");
            ChallengeLauncher.trackEventWithMap("chat_login_fail", map);
        }
    }

    /**
     * RESULT_OK continues as after a login; any other result logs the user out and opens settings,
     * and with skipFeedback true it first calls submitFeedback, which reads the current uid and so
     * runs ahead of logout.
     */
    public void onDeleteAccountResult(int result, boolean skipFeedback) {
        if (result == Activity.RESULT_OK) {
            navigateAfterLogin();
        } else {
            if (skipFeedback) {
                submitFeedback("删除账号");
            }
            UserManager.getInstance().logout(activity);
            ChallengeLauncher.openSettings(activity);
        }
    }

    /**
     * Does nothing offline; otherwise posts the description with device, app version, locale and a
     * timestamp through the deleteUser call for the current user and ignores the response.
     * createTime divides milliseconds by 1000, e.g. 12345678 gives 12345.
     */
    public void submitFeedback(String description) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }

        HashMap<String, Object> body = new HashMap<>();
        body.put("uid", UserManager.getInstance().getCurrentUser().uid);
        body.put("description", description);
        body.put("mobileBrand", Build.BRAND);
        body.put("mobileType", Build.MODEL);
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("currentAppVersion", PackageUtils.getVersionName(activity));
        Locale locale = activity.getResources().getConfiguration().locale;
        body.put("country", locale.getCountry());
        body.put("lang", locale.getLanguage());
        body.put("createTime", NetworkTime.getCurrentTime() / 1000);
        String url = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s",
                UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService()
                .deleteUser(UserManager.getInstance().getCurrentUser().uid, body, UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> response) {
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMessage) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> response) {
                    }
                });
    }
}
