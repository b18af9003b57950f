/*
 * Shows the same top-anchored Facebook/Google login sheet as the menu dialog, fixed to the "swipe"
 * source and without any terms or privacy text. The LoginPresenter is created and restarted inside
 * show() rather than the constructor, so dismiss(), onActivityResult() and the login methods all
 * expect show() to have run first. A successful login only tracks the provider and closes the
 * sheet. dismiss() releases the login helper and tracks a cancel when no user is logged in.
 */
package com.cydelor.challenge.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.ClickUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginSwipeDialog extends Dialog implements LoginView {

    private LinearLayout facebookButton;
    private LinearLayout googleButton;

    /**
     * Null until the first show(); each show() replaces it with a newly restarted presenter.
     */
    LoginPresenter loginManager;

    private String thirdPartyName;

    private Map<String, String> analyticsParams = new HashMap<>();

    private Activity activity;

    public LoginSwipeDialog(Activity activity) {
        // Outside touches do not cancel; onTouchEvent dismisses on any touch that no view
        // consumed.
        super(activity, R.style.Theme_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_login_in_swipe);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void onGoogleLogin() {
        loginWithGoogle();
    }

    @Override
    public void dismiss() {
        // The helper is released before the window closes and before the cancel check runs.
        loginManager.getLoginHelper().release();
        super.dismiss();

        if (UserManager.getInstance().getCurrentUser() == null) {
            analyticsParams.clear();
            analyticsParams.put("source", "swipe");
            ChallengeLauncher.trackEventWithMap("activity_chat_login_cancel", analyticsParams);
        }
    }

    @Override
    public void finishView() {
        // No cancel listener exists here, so finishing only dismisses.
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        attributes.dimAmount = 0.8f;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.TOP);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        facebookButton = findViewById(R.id.ll_login_facebook);
        googleButton = findViewById(R.id.ll_login_google);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login starts first, and the provider name and click event are recorded after
                // the call returns.
                onFacebookLogin();

                thirdPartyName = "facebook";
                analyticsParams.put("source", "swipe");
                analyticsParams.put("third_part", thirdPartyName);
                ChallengeLauncher.trackEventWithMap("activity_chat_login_page_click", analyticsParams);
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoogleLogin();

                thirdPartyName = "gmail";
                analyticsParams.put("source", "swipe");
                analyticsParams.put("third_part", thirdPartyName);
                ChallengeLauncher.trackEventWithMap("activity_chat_login_page_click", analyticsParams);
            }
        });

        // Created on each show, after the listeners are set. Clicks are handled on the main thread
        // after show() returns, so they reach this presenter.
        loginManager = new LoginPresenter(this.activity, this);
        loginManager.restartLogin();

        analyticsParams.clear();
        analyticsParams.put("source", "swipe");
        analyticsParams.put("status", "logout");
        ChallengeLauncher.trackEventWithMap("activity_chat_login_page_pv", analyticsParams);
    }

    public void onFacebookLogin() {
        loginWithFacebook();
    }

    public void loginWithFacebook() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        loginManager.setThirdPartType("facebook");
        if (!loginManager.showMigrateConfirm())
            loginManager.startThirdPartyLogin();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the helper, then sends code 18 to onDeleteAccountResult with false
        // and code 19 with true.
        loginManager.getLoginHelper().onActivityResult(requestCode, resultCode, data);

        if (requestCode == 18) {
            loginManager.onDeleteAccountResult(resultCode, false);
        } else if (requestCode == 19) {
            loginManager.onDeleteAccountResult(resultCode, true);
        }
    }

    /**
     * Terms, privacy and URL updates are ignored because this layout has no terms line.
     */
    @Override
    public void setTermsText(String text) {

    }

    @Override
    public void setPrivacyText(String text) {

    }

    @Override
    public void setTermsAndPrivacyText(String text) {

    }

    @Override
    public void setPrivacyUrl(String url) {

    }

    @Override
    public void setServiceUrl(String url) {

    }

    @Override
    public boolean shouldShowHome() {
        return false;
    }

    @Override
    public void onUserReady(UserBaseInfo userInfo) {
        analyticsParams.clear();
        analyticsParams.put("source", "swipe");
        analyticsParams.put("from", thirdPartyName);
        ChallengeLauncher.trackEventWithMap("activity_login_regist_success_type", analyticsParams);

        // Success only tracks the provider and closes the sheet; no routing goes through the
        // presenter.
        dismiss();
    }

    @Override
    public String getFromPage() {
        // Fixed page name given to the presenter; the analytics events in this dialog use "swipe"
        // instead.
        return "invalid";
    }

    public void loginWithGoogle() {
        // Same fast-click guard and migrate-confirm check as loginWithFacebook, with "gmail" as
        // the provider.
        if (ClickUtils.isFastClick()) {
            return;
        }
        loginManager.setThirdPartType("gmail");
        if (!loginManager.showMigrateConfirm())
            loginManager.startThirdPartyLogin();
    }

}
