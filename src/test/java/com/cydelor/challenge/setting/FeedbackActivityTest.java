/*
 * Checks that FeedbackActivity refuses a malformed email. With user 42 set in UserManager, a
 * problem text and the address not-an-email are entered and submit is tapped. The latest toast
 * must then be the incorrect-email message.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void aWrongEmailIsRefusedBeforeAnythingIsSent() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo user = new UserBaseInfo();
        user.uid = "42";
        UserManager.getInstance().onUserSwitched(user);

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_feedback_email)).setText("not-an-email");
        ((EditText) screen.findViewById(R.id.edt_feedback_problem)).setText("The chat does not load");
        // The problem field is filled in, so the email check alone accounts for the refusal.
        screen.findViewById(R.id.tv_feedback_submit).performClick();

        assertEquals(screen.getString(R.string.sc_toast_feedback_your_email_incorrect), ShadowToast.getTextOfLatestToast());
    }
}
