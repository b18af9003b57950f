/*
 * Shows the login menu dialog over a plain visible activity and checks the Facebook and Google
 * rows and the policy text, then saves a picture of it. Next it fires the two policy spans
 * directly and expects each to start the settings web page with its own title. Each span's click
 * records its intent on the host activity's shadow. getNextStartedActivity consumes the intents in
 * order.
 */
package com.cydelor.challenge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.ScreenPicture;
import com.cydelor.sweetchat.ScSettingWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The NATIVE graphics mode renders real pixels, which the saved screen picture relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginInMenuDialogTest {

    @Test
    public void drawsBothLoginsAndThePolicyLinksWhichOpenTheirPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LoginInMenuDialog dialog = new LoginInMenuDialog(activity, null);
        dialog.show();
        // Idling the main looper runs posted work such as layout, so the Google row has a measured
        // height before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ll_login_facebook).hasOnClickListeners());
        assertTrue(dialog.findViewById(R.id.ll_login_google).getHeight() > 0);
        TextView privacy = dialog.findViewById(R.id.tv_privacy);
        // The newline before "Privacy Policy" is part of the text, so the expected string must
        // match it exactly.
        assertEquals("By signing in you agree to our Terms of Use and \n Privacy Policy", privacy.getText().toString());
        ScreenPicture.save(dialog.getWindow().getDecorView(), "login-menu-dialog");

        // Spans are fetched by PrivacyPolicySpan type over the whole text. The asserts below
        // require index 0 to open Terms of Use and index 1 to open Privacy Policy.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), PrivacyPolicySpan.class);
        links[0].onClick(privacy);
        // Consuming the first intent here leaves the second click's intent as the next one for the
        // Privacy Policy check.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScSettingWebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms of Use", terms.getStringExtra("text"));
        assertTrue(terms.getStringExtra("http").endsWith("Service.html"));
        links[1].onClick(privacy);
        assertEquals("Privacy Policy", shadowOf(activity).getNextStartedActivity().getStringExtra("text"));
    }
}
