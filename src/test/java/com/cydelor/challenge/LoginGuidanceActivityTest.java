package com.cydelor.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydelor.challenge.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginGuidanceActivityTest {

    @Test
    public void loginButtonOpensLoginFromThePageItWasShownFor() {
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), LoginGuidanceActivity.class)
                .putExtra("loginPage", 2);
        LoginGuidanceActivity screen = Robolectric.buildActivity(LoginGuidanceActivity.class, guide).setup().get();
        screen.findViewById(R.id.tv_login_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat", ((LoginActivity.ActivityBundleInfo) next.getSerializableExtra("Activity_Info")).fromPage);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }
}
