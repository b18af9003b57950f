/*
 * Logs a user in, opens the post office screen, taps its rules text, and checks that a
 * WebViewActivity is started. The logout runs before the assertion, so it happens whether or not
 * the check passes.
 */
package com.cydelor.challenge.postoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostOfficeMainActivityTest {

    @Test
    public void theRulesOpenInTheWebPage() {
        LoginResultModel user = new LoginResultModel();
        user.uid = "u2";
        user.token = "t2";
        UserManager.getInstance().onLogin(user);
        PostOfficeMainActivity office = Robolectric.buildActivity(PostOfficeMainActivity.class).setup().get();
        office.findViewById(R.id.tv_post_office_rules).performClick();
        // getNextStartedActivity removes the intent it returns, so it is read once and kept in
        // next for the assertion after the logout.
        Intent next = shadowOf(office).getNextStartedActivity();
        UserManager.getInstance().logout(office);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
    }
}
