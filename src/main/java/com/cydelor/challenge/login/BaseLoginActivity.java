/*
 * Common base for login screens. onCreate creates a LoginPresenter, and the class routes button
 * clicks, activity results, back presses and incoming intent data to it. The presenter calls back
 * through the LoginView setters, which store agreement labels and URLs in public fields for a
 * subclass to render. checkArguments replaces a missing activityInfo with defaults that
 * getFromPage and shouldShowHome read. On each resume the current intent's data goes to the
 * presenter; in debug mode with serverLoginEnabled set, a server login request is also sent and
 * its outcome reported to the presenter.
 */
package com.cydelor.challenge.login;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.LoginApi;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.UserBaseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Activity for Login
 */
public abstract class BaseLoginActivity extends BaseActivity<BaseLoginActivity.ActivityBundleInfo>
    implements LoginView {
  /**
   * The LoginView setters fill these from the presenter, and subclasses read them to build the
   * agreement text. Each stays null until its setter runs.
   */
  public String agreementTemplate;
  LoginPresenter loginController;
  public String termOfUseLabel;
  public String privacyPolicyLabel;
  public String privacyPolicyUrl;
  public String termOfUseUrl;

  // playback position of the background video, saved on pause
  public int videoPosition = 0;
  /**
   * Static, so every instance shares it. onResume sends a server login only when both this flag
   * and debug mode are true.
   */
  private static boolean serverLoginEnabled = false; // the switch of login server

  /**
   * passes the intent data to the login presenter
   */
  private void handleIntentData() {
    // Reads the intent last stored by onNewIntent, so a newer intent's data reaches the presenter
    // on the next resume.
    loginController.handleDeepLink(this.getIntent().getData());
  }

  private void loginToServer() {
    // The device locale's language is sent as the lang field.
    String language = getResources().getConfiguration().locale.getLanguage();
    HashMap<String, Object> infoMap = new HashMap<>();
    String mServerUUID = "YOUR_TEST_UUID";
    infoMap.put("type", 2);
    infoMap.put("uuid", mServerUUID);
    infoMap.put("userName", "");
    infoMap.put("realName", "");
    infoMap.put("email", "");
    infoMap.put("phone", "");
    infoMap.put("gender", 1);
    infoMap.put("headImg", "");
    infoMap.put("longitude", "");
    infoMap.put("latitude", "");
    infoMap.put("birthTime", "1999-09-09");
    infoMap.put("location", "");
    infoMap.put("version", 2);
    infoMap.put("hometown", "");
    infoMap.put("lang", language);
    infoMap.put("token", "");
    infoMap.put("tokenVersion", "1");
    // If fetching the token throws a NullPointerException, the map is sent without an accessToken
    // entry.
    try {
      infoMap.put("accessToken", FirebaseInstanceId.getInstance().getToken());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    infoMap.put("appFlag", loginController.getLoginType());
    infoMap.put("ifTest", true);
    Call<UserBaseModel<LoginResultModel>> call =
        LoginApi.getInstance().login(infoMap, mServerUUID);
    // The request runs asynchronously. A network failure, a null response or body, or a code other
    // than 200 each end in onError(1, "") on the presenter.
    call.enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
      @Override
      public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
        loginController.onError(1, "");
      }

      @Override
      public void onResponse(Call<UserBaseModel<LoginResultModel>> call,
          Response<UserBaseModel<LoginResultModel>> response) {
        LogUtils.logResponse(response);
        if (response != null && response.body() != null) {
          LogUtils.logDebug("LanrovoLogin", "login server result : " + JsonUtils.formatJson(response.body()));
          // Only code 200 counts as success. The user data is first stored in UserManager, and
          // then the presenter is told, with false as the second argument.
          if (response.body().code == 200) {
            UserManager.getInstance().onLogin(response.body().data);
            BaseLoginActivity.this.loginController.onLoginSuccess(response.body().data, false);
          } else {
            BaseLoginActivity.this.loginController.onError(1, "");
            LogUtils.logDebug("LanrovoLogin", "call login callback : " + JsonUtils.formatJson(response.body()));
          }
          return;
        }
        BaseLoginActivity.this.loginController.onError(1, "");
      }
    });
    // Logged right after enqueueing, before either callback can run.
    LogUtils.logDebug("LanrovoLogin", "login server start");
  }

  //***************************** 登陆相关实现 ****************************************
  public void setupWindow() {
    if (ClickUtils.isFastClick()) {
      return;
    }
    loginController.setThirdPartType("facebook");
    if (!loginController.showMigrateConfirm()) {
      loginController.startThirdPartyLogin();
    }
  }

  /**
   * Same flow as setupWindow, but with the other third-party type.
   */
  public void resetScreenOrientation() {
    if (ClickUtils.isFastClick()) {
      return;
    }
    loginController.setThirdPartType("gmail");
    if (!loginController.showMigrateConfirm()) {
      loginController.startThirdPartyLogin();
    }
  }
  @Override
  public void setTermsText(String termOfUseLabel) {
    this.termOfUseLabel = termOfUseLabel;
  }

  /**
   * Passes a loaded user to the presenter, which decides where to go next.
   */
  public void handleUserInfo(UserBaseInfo userBaseInfo) {
    loginController.routeAfterUserLoaded(userBaseInfo);
  }
  @Override
  public void setTermsAndPrivacyText(String agreementTemplate) {
    this.agreementTemplate = agreementTemplate;
  }

  @Override
  public void setPrivacyUrl(String privacyUrl) {
    this.termOfUseUrl = privacyUrl;
  }

  @Override
  public void setServiceUrl(String privacyPolicyUrl) {
    this.privacyPolicyUrl = privacyPolicyUrl;
  }

  @Override
  public void finishView() {
    finish();
  }

  @Override
  public String getFromPage() {
    return activityInfo.fromPage;
  }

  @Override
  public boolean shouldShowHome() {
    return activityInfo.jumpToMatch;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The presenter's login helper sees every result first. Request codes 18 and 19 also report a
    // delete-account result and differ only in the flag passed: false for 18, true for 19.
    loginController.getLoginHelper().onActivityResult(requestCode, resultCode, data);
    if (requestCode == 18) {
      loginController.onDeleteAccountResult(resultCode, false);
    } else if (requestCode == 19) {
      loginController.onDeleteAccountResult(resultCode, true);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // A cancel event is tracked only when no third-party type has been chosen; after that, the
    // login helper's cancel is called in every case.
    if (StringUtils.isEmpty(loginController.getThirdPartType())) {
      ChallengeLauncher.trackEventWithParams("chat_login_cancel", "from_page", activityInfo.fromPage);
    }
    loginController.getLoginHelper().cancel();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The presenter is created and restarted before super.onCreate, so it is already set for any
    // hook the base class runs, such as LoginActivity.initViews, which uses it.
    loginController = new LoginPresenter(this, this);
    loginController.restartLogin();
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses any progress shown by the presenter once the base teardown has run.
    loginController.dismissProgress();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so getIntent in handleIntentData sees it on the following onResume.
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    handleIntentData();
    if (AssertUtils.isDebugMode() && this.serverLoginEnabled) {
      loginToServer();
    }
  }

  @Override
  protected void setLayout() {
    isWindowTranslucent();
  }

  @Override
  protected boolean checkArguments() {
    // A launch without arguments gets defaults: no jump to match, and fromPage set to "invalid".
    // The method returns true in every case.
    if (activityInfo == null) {
      activityInfo = new ActivityBundleInfo();
      activityInfo.jumpToMatch = false;
      activityInfo.fromPage = "invalid";
    }
    return true;
  }

  @Override
  protected void initData() {
  }

  @Override
  public void setPrivacyText(String privacyPolicyText) {
    this.privacyPolicyLabel = privacyPolicyText;
  }

  @Override
  protected void initViews() {
  }

  /**
   * Subclasses set their content view here; setLayout calls it.
   */
  public abstract void isWindowTranslucent();

  /**
   * Launch arguments: jumpToMatch is what shouldShowHome returns, and fromPage feeds getFromPage
   * and the tracked events.
   */
  public static class ActivityBundleInfo extends BaseActivityInfo {
    private static final long serialVersionUID = 1L;
    public boolean jumpToMatch = false;
    public String fromPage;

    public int loginPage = -1;
  }
}
