package com.cydelor.challenge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginInMenuDialogTest {

    @Test
    public void showsBothLoginsAndThePolicyLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginInMenuDialog dialog = new LoginInMenuDialog(activity, null);
        dialog.show();

        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ll_login_facebook).hasOnClickListeners());
        assertTrue(dialog.findViewById(R.id.ll_login_google).hasOnClickListeners());
        assertEquals("By signing in you agree to our Terms of Use and Privacy Policy",
                ((TextView) dialog.findViewById(R.id.tv_privacy)).getText().toString());
    }
}
