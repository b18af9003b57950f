/*
 * Checks SettingActivity's navigation: its entries start their screens, and the gender dialog
 * updates the gender shown. The delete-account path leads to PauseAccountActivity and then, on
 * result code 8, to MatchActivity. Tests that need a user log in through UserManager.onLogin first
 * and log out at the end, leaving the shared singleton clear.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydelor.challenge.R;
import com.cydelor.challenge.card.MatchHalfFragment;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.widget.dialog.ActivityDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each assertion reads the screen
        // started by the click just before it.
        setting.findViewById(R.id.rl_setting_message_entry).performClick();
        assertEquals(NotificationSettingActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.tv_setting_help).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGenderPickedInItsDialogShowsInTheSetting() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_setting_gender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The gender picker is expected to be the latest dialog shown and to be an ActivityDialog.
        assertTrue(dialog instanceof ActivityDialog);
        dialog.findViewById(R.id.rl_female).performClick();
        // Picking female both closes the dialog and writes the choice into tv_gender.
        assertFalse(dialog.isShowing());
        assertEquals(setting.getString(R.string.sc_text_setting_gender_female),
                ((TextView) setting.findViewById(R.id.tv_gender)).getText().toString());
        UserManager.getInstance().logout(setting);
    }

    @Test
    public void aPauseFromTheDeleteAccountScreenLeavesForTheHomepage() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_delete_account).performClick();
        // The delete tap only asks for confirmation; PauseAccountActivity starts only after the
        // alert's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        Intent pause = shadowOf(setting).getNextStartedActivity();
        assertEquals(PauseAccountActivity.class.getName(), pause.getComponent().getClassName());

        // Delivers result code 8 with a null data intent, so the screen handles this path without
        // any result data.
        shadowOf(setting).receiveResult(pause, 8, null);
        Intent home = shadowOf(setting).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), home.getComponent().getClassName());
        // Leaving for the homepage also finishes the settings screen.
        assertTrue(setting.isFinishing());
        // tabIndex 0 is the match page: the home opens on its swipe cards.
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, home).setup().get();
        // The MatchActivity built from that intent shows MatchHalfFragment in its fragment
        // container.
        assertTrue(match.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view) instanceof MatchHalfFragment);
        UserManager.getInstance().logout(setting);
    }
}
