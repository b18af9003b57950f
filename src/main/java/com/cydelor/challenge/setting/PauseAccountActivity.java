/*
 * Lets the current user either pause or delete their account. Tapping pause sends the server a
 * settings update with the pause and hide flags set. On a success response those flags are copied
 * into the locally saved user settings, and the screen finishes with result code 8. Tapping delete
 * opens DeleteAccountReasonActivity for a result. If that screen returns RESULT_OK, this one
 * finishes with result code 9 so the caller can react. A loading dialog is shown while the request
 * runs and hidden on each outcome.
 */
package com.cydelor.challenge.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the screen under this route path so it can be opened by path.
 */
@com.melnetor.selfie.route.Activity(path = "challenge/setting/pause_account")
public class PauseAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView pauseButton, deleteButton;
    private Dialog loadingDialog;
    private UserBaseInfo userInfo;

    /**
     * Request code passed when opening the reason screen, checked in onActivityResult.
     */
    private static final int REQUEST_DELETE_REASON = 1;
    /**
     * Result codes handed back to the caller: 8 after a successful pause, 9 after a deletion
     * reason was confirmed.
     */
    private static final int RESULT_PAUSE_SUCCESS = 8;
    private static final int RESULT_DELETE_REASON = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.PauseAccountActivity");
        // The user is read once here, and requestPauseAccount reads its uid three times, so a
        // current user must exist when this screen opens.
        userInfo = UserManager.getInstance().getCurrentUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only once initViews has run; dismissing it here keeps it from
        // outliving the activity if a request is still pending.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_pause_account);
    }

    @Override
    protected void initViews() {
        backIcon = findViewById(R.id.iv_title_bar_left);
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.sc_text_setting_delete_account);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        pauseButton = findViewById(R.id.tv_pause_account_action_pause);
        deleteButton = (TextView) findViewById(R.id.tv_pause_account_action_delete);
        loadingDialog = Dialogs.createLoadingDialog(this);
        bindListeners();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed reason screen closes this one; backing out of it leaves the user here.
        if (requestCode == REQUEST_DELETE_REASON && resultCode == RESULT_OK) {
            setResult(RESULT_DELETE_REASON);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pause_account_action_pause) {
            ShareHelper.trackEvent("setting_pause_account_click");
            requestPauseAccount();
        } else if (v.getId() == R.id.tv_pause_account_action_delete) {
            ActivityNavigator.startActivityForResult(this, DeleteAccountReasonActivity.class, null, REQUEST_DELETE_REASON);
        } else if (v.getId() == R.id.iv_title_bar_left) {
            onBackPressed();
        }
    }

    private void requestPauseAccount() {
        // Returns true when there is no network, having already shown the error, so no dialog is
        // shown and no request is sent.
        if (ChatHelper.showNetworkErrorIfOffline(this)) {
            return;
        }

        loadingDialog.show();

        // Values are sent as strings, so the flags go out as "1", "1" and "true".
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userInfo.uid);
        params.put("settingFlag", String.valueOf(1));
        params.put("pauseAccount", String.valueOf(1));
        params.put("hideMe", String.valueOf(true));
        String url = String.format("/user/%s/settings", userInfo.uid);
        // The path is signed before the call and is passed along with the raw uid.
        String finalUrl = UserManager.signUrl(url);
        ApiFactory.createApiService().updateUserSettings(userInfo.uid, params, userInfo.uid, finalUrl).enqueue(new ResponseCallback<BaseResponseModel<Boolean>>() {
            @Override
            protected void onSuccess(BaseResponseModel<Boolean> smBaseEntity) {
                // A response can arrive after the user has left. When finishing, this returns
                // early, so the local settings are not updated either.
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // Local flags are changed only after server success. onOtherCode and onFail just
                // hide the dialog and leave the user on this screen to try again.
                UserSettingRespond.UserSettingConfig config = ChallengeConfig.getUserSettingConfig(PauseAccountActivity.this);
                config.mPauseAccount = 1;
                config.hideMe = true;
                ChallengeConfig.saveUserSettingConfig(PauseAccountActivity.this, config);
                setResult(RESULT_PAUSE_SUCCESS);
                finish();
            }

            @Override
            protected void onOtherCode(BaseResponseModel<Boolean> smBaseEntity) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }

            @Override
            protected void onFail(int errorCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.PauseAccountActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.PauseAccountActivity");
        super.onStart();
    }
}
