package com.cydelor.challenge.chat.robot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.widget.dialog.GenderConfirmDialog;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sweetsnap.lite.snapchat.R;

/** The assistant's swipe link asks a user without gender to finish the profile; closing the ask stays in the chat. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatActivityTest {

    @Test
    public void aSwipeLinkAsksForTheGenderFirst() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        // The route "challenge/chat/robot" names this screen.
        RobotChatActivity robot = Robolectric.buildActivity(RobotChatActivity.class).setup().get();

        assertTrue(robot.interceptPageJump("swipe"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof GenderConfirmDialog);
        ask.findViewById(R.id.iv_close).performClick();
        UserManager.getInstance().logout(robot);
        assertFalse(ask.isShowing());
        assertFalse(robot.isFinishing());
    }
}
