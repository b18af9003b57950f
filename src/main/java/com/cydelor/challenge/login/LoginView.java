/*
 * Screen callbacks the presenter uses to fill the terms and privacy texts, report the source page,
 * hand over the user and close.
 */
package com.cydelor.challenge.login;

import com.cydelor.challenge.user.UserBaseInfo;

public interface LoginView {
    boolean shouldShowHome();

    void onUserReady(UserBaseInfo user);

    void finishView();

    String getFromPage();

    void setTermsText(String text);

    void setServiceUrl(String url);

    void setPrivacyText(String text);

    void setPrivacyUrl(String url);

    void setTermsAndPrivacyText(String text);
}
