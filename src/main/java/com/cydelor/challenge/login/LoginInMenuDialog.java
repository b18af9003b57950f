/*
 * Shows a top-anchored login sheet with Facebook and Google buttons and a terms/privacy line, and
 * passes each button press to a LoginPresenter that runs the chosen third-party login. The
 * presenter is built and restarted in the constructor and delivers the terms and privacy texts,
 * template and URLs through the LoginView setters. show() formats those values into a clickable
 * line, so the setters must have run before show(). One analytics map is refilled for each tracked
 * event: a page view on show, a click per button, success in onUserReady, and cancel on dismiss
 * when nobody is logged in. The host must forward activity results through onActivityResult.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginInMenuDialog extends Dialog implements LoginView {

    private LinearLayout facebookButton;
    private LinearLayout googleButton;
    private TextView privacyTextView;

    /**
     * Page name set by setFromPage and sent as "source" with every analytics event here; stays
     * null if setFromPage is never called.
     */
    private String source;

    /**
     * Last provider chosen, "facebook" or "gmail", reported as "from" when the login succeeds.
     */
    private String thirdPartyName;

    /**
     * One map reused by all events: the page-view, success and cancel events clear it first, while
     * the click handlers only overwrite keys.
     */
    private Map<String, String> analyticsParams = new HashMap<>();

    private Activity activity;

    /**
     * Written through setServiceUrl and passed to both link spans.
     */
    public String termOfUseUrl;

    public String privacyPolicyUrl;

    public String termOfUseText;

    public String privacyPolicyText;

    private CancelListener cancelListener;

    /**
     * Format string with two slots, filled with the terms text and then the privacy text in
     * setupPrivacyText.
     */
    public String formatTemplate;

    public LoginPresenter loginManager;

    public LoginInMenuDialog(Activity activity, CancelListener listener) {
        super(activity, R.style.Theme_chat_dialog);
        this.activity = activity;
        this.cancelListener = listener;
        setContentView(R.layout.dialog_login_in_menu);
        setCancelable(true);
        // Outside touches do not cancel the dialog; onTouchEvent dismisses it instead.
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.LoginDialogStyle);

        loginManager = new LoginPresenter(this.activity, this);
        loginManager.restartLogin();
    }

    public void onGoogleLogin() {
        loginWithGoogle();
    }

    @Override
    public void dismiss() {
        // The dialog closes first, then the user is checked: if no user is logged in after
        // closing, the close counts as a login cancel and is tracked with the page source.
        super.dismiss();

        if (UserManager.getInstance().getCurrentUser() == null) {
            analyticsParams.clear();
            analyticsParams.put("source", source);
            ChallengeLauncher.trackEventWithMap("activity_chat_login_cancel", analyticsParams);
        }
    }

    @Override
    public void finishView() {
        // The listener hears about the cancel before the dialog closes, and dismiss() then also
        // tracks a cancel if no user is logged in.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        dismiss();
    }

    @Override
    public String getFromPage() {
        return source;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent only receives touches that no view in the window consumed, so a tap
        // on empty or dimmed space closes the sheet.
        dismiss();
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        // Window size, gravity and dim are reapplied after super.show() on every show: full width,
        // content height, pinned to the top, with the background dimmed to 0.8.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        attributes.dimAmount = 0.8f;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.TOP);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Views are looked up and listeners attached on every show; setOnClickListener replaces
        // the earlier listener rather than adding another.
        facebookButton = findViewById(R.id.ll_login_facebook);
        googleButton = findViewById(R.id.ll_login_google);
        privacyTextView = findViewById(R.id.tv_privacy);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider and the click event are recorded before login starts, so
                // onUserReady can report which provider succeeded.
                thirdPartyName = "facebook";
                analyticsParams.put("source", source);
                analyticsParams.put("third_part", thirdPartyName);
                ChallengeLauncher.trackEventWithMap("activity_chat_login_page_click", analyticsParams);
                onFacebookLogin();
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdPartyName = "gmail";
                analyticsParams.put("source", source);
                analyticsParams.put("third_part", thirdPartyName);
                ChallengeLauncher.trackEventWithMap("activity_chat_login_page_click", analyticsParams);
                onGoogleLogin();
            }
        });

        setupPrivacyText(termOfUseText, privacyPolicyText, formatTemplate);

        // Cleared so that only source and status go with the page-view event.
        analyticsParams.clear();
        analyticsParams.put("source", source);
        analyticsParams.put("status", "logout");
        ChallengeLauncher.trackEventWithMap("activity_chat_login_page_pv", analyticsParams);
    }

    public void onFacebookLogin() {
        loginWithFacebook();
    }

    public void loginWithFacebook() {
        // Drops taps that ClickUtils judges too soon after the previous one.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The provider must be set before the presenter is asked; when showMigrateConfirm()
        // returns true, the direct login start is skipped.
        loginManager.setThirdPartType("facebook");
        if (!loginManager.showMigrateConfirm())
            loginManager.startThirdPartyLogin();
    }

    public void loginWithGoogle() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        loginManager.setThirdPartType("gmail");
        if (!loginManager.showMigrateConfirm()) {
            loginManager.startThirdPartyLogin();
        }
    }

    @Override
    public void setTermsText(String text) {
        termOfUseText = text;
    }

    @Override
    public void setPrivacyText(String text) {
        privacyPolicyText = text;
    }

    @Override
    public void setTermsAndPrivacyText(String text) {
        formatTemplate = text;
    }

    @Override
    public void setServiceUrl(String url) {
        termOfUseUrl = url;
    }

    @Override
    public void setPrivacyUrl(String url) {
        privacyPolicyUrl = url;
    }

    @Override
    public boolean shouldShowHome() {
        return false;
    }

    @Override
    public void onUserReady(UserBaseInfo userInfo) {
        analyticsParams.clear();
        analyticsParams.put("source", source);
        analyticsParams.put("from", thirdPartyName);
        ChallengeLauncher.trackEventWithMap("activity_login_regist_success_type", analyticsParams);
        // Only newly created accounts get a create_account record saved under their uid.
        if (userInfo.ifNewUser) {
            UserEventTable.saveEvent(userInfo.uid, "create_account");
        }

        // Routing after login is left to the presenter; this method does not dismiss the dialog.
        handleUserInfo(userInfo);
    }

    public void handleUserInfo(UserBaseInfo userInfo) {
        loginManager.routeAfterUserLoaded(userInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the login helper first. Request code 18 then also goes to
        // onDeleteAccountResult with false, and 19 with true. Without a presenter or helper, the
        // result is only logged.
        if (loginManager != null && loginManager.getLoginHelper() != null) {
            loginManager.getLoginHelper().onActivityResult(requestCode, resultCode, data);
            if (requestCode == 18) {
                loginManager.onDeleteAccountResult(resultCode, false);
            } else if (requestCode == 19) {
                loginManager.onDeleteAccountResult(resultCode, true);
            }
            return;
        }
        LogUtils.logDebug("LoginInMenuDialog", "loginManager is null");
    }

    @SuppressLint("StringFormatInvalid")
    private void setupPrivacyText(String termsOfUseText, String privacyPolicyText, String formatTemplate) {

        // Fills the template's two slots with the terms text and then the privacy text.
        String combinedText = String.format(formatTemplate, termsOfUseText, privacyPolicyText);

        // On screens narrower than 721, every occurrence of "and" in the template gets a line
        // break after it, so the two links can sit on separate lines.
        if (DisplayUtils.getScreenWidth(getContext()) < 721) {
            combinedText = String.format(formatTemplate.replace("and", "and \n"), termsOfUseText, privacyPolicyText);
        }
        SpannableString spannableString = new SpannableString(combinedText);

        // The spans need both texts to appear in the formatted string, terms first, and each uses
        // its first occurrence. Example: for "Agree to Terms and Privacy", terms starts at 9 and
        // privacy at 19, giving gray 0-9, terms link 9-14, gray 14-19, privacy link 19-26.
        int termsStartIndex = combinedText.indexOf(termsOfUseText);
        int privacyStartIndex = combinedText.indexOf(privacyPolicyText);

        spannableString.setSpan(new ResourceColorSpan(getContext(), R.color.textview_gray), 0, termsStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicySpan(PrivacyPolicyType.TERM_OF_USE, activity, this.termOfUseText, termOfUseUrl, this.privacyPolicyText, privacyPolicyUrl), termsStartIndex, termsStartIndex + termsOfUseText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ResourceColorSpan(getContext(), R.color.textview_gray), termsStartIndex + termsOfUseText.length(), privacyStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The privacy link runs to the end of the string, so any text after the privacy words is
        // part of that link.
        spannableString.setSpan(new PrivacyPolicySpan(PrivacyPolicyType.PRIVACY_POLICY, activity, this.termOfUseText, termOfUseUrl, this.privacyPolicyText, privacyPolicyUrl), privacyStartIndex, combinedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView.setText(spannableString);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight hides the tap background that LinkMovementMethod draws on
        // a pressed link.
        privacyTextView.setHighlightColor(0x00000000);
    }


    /**
     * Must be called before show() for the page-view event to carry the source.
     */
    public void setFromPage(String fromPage) {
        source = fromPage;
    }


    /**
     * Called only from finishView, before the dialog dismisses itself.
     */
    public interface CancelListener {
        void onCancel();
    }

}
