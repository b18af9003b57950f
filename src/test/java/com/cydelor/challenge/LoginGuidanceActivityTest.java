/*
 * Opens LoginGuidanceActivity for login page 2, taps its login button, and checks that
 * LoginActivity is started with fromPage set to chat. The started intent is then built into a
 * visible LoginActivity with native graphics. The test checks that a login button is laid out
 * inside the window, saves a picture of the screen, and follows the second privacy span to the web
 * page activity with the policy page URL.
 */
package com.cydelor.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.login.PrivacyPolicySpan;
import com.cydelor.sweetchat.ScSettingWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginGuidanceActivityTest {

    @Test
    public void loginButtonOpensLoginFromThePageItWasShownFor() throws Exception {
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), LoginGuidanceActivity.class)
                .putExtra("loginPage", 2);
        LoginGuidanceActivity screen = Robolectric.buildActivity(LoginGuidanceActivity.class, guide).setup().get();
        screen.findViewById(R.id.tv_login_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat", ((LoginActivity.ActivityBundleInfo) next.getSerializableExtra("Activity_Info")).fromPage);
        // visible() attaches the window, so views are measured and laid out and their heights are
        // real.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        assertFalse(login.isFinishing());

        // The screen draws with its buttons and agreement in sight, and the privacy link opens its page.
        View facebook = login.findViewById(R.id.fl_login_facebook);
        // The button must have a height and end above the bottom of the decor view, so it fits on
        // screen.
        assertTrue(facebook.getHeight() > 0 && facebook.getBottom() < login.getWindow().getDecorView().getHeight());
        ScreenPicture.save(login.getWindow().getDecorView(), "login-screen");
        TextView bottom = login.findViewById(R.id.tv_bottom);
        // Only PrivacyPolicySpan spans are fetched; the second one returned must open
        // ScSettingWebActivity with a URL in its http extra.
        ClickableSpan[] links = ((Spanned) bottom.getText()).getSpans(0, bottom.length(), PrivacyPolicySpan.class);
        links[1].onClick(bottom);
        Intent policy = shadowOf(login).getNextStartedActivity();
        assertEquals(ScSettingWebActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getStringExtra("http").endsWith("policy.snaplite.html"));
    }
}
