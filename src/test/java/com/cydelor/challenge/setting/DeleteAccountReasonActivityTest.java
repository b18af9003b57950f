/*
 * Checks the account-deletion reason screen. Picking a reason marks it and gives submit its
 * clickable colour. Submitting the reason at index 10 and confirming the tips dialog opens
 * SettingActivity, whose back press then starts MatchActivity. The second test logs a user in
 * through UserManager first and logs out at the end, because that singleton's state carries into
 * later tests.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountReasonActivityTest {

    @Test
    public void pickingAReasonChecksItAndMakesSubmitClickable() {
        DeleteAccountReasonActivity screen =
                Robolectric.buildActivity(DeleteAccountReasonActivity.class).setup().get();
        TextView submit = screen.findViewById(R.id.tv_delete_reason_submit);

        // Reasons are children of one container, addressed by index, and each child holds its own
        // check icon.
        ViewGroup reasons = screen.findViewById(R.id.ll_delete_reason_item);
        reasons.getChildAt(0).performClick();

        assertEquals(View.VISIBLE, reasons.getChildAt(0).findViewById(R.id.iv_item_check).getVisibility());
        // The test treats the clickable text colour as the sign that submit is enabled; it reads
        // the colour, not isEnabled.
        assertEquals(screen.getResources().getColor(R.color.text_color_delete_account_submit_clickable),
                submit.getCurrentTextColor());
    }

    @Test
    public void settingsOpenedFromTheSettingsReasonLeaveForTheMatchScreenOnBack() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        DeleteAccountReasonActivity screen =
                Robolectric.buildActivity(DeleteAccountReasonActivity.class).setup().get();
        ((ViewGroup) screen.findViewById(R.id.ll_delete_reason_item)).getChildAt(10).performClick();
        // Submitting with index 10 chosen, the reason the test name calls the settings one, raises
        // a tips dialog; only its confirm button starts the next screen.
        screen.findViewById(R.id.tv_delete_reason_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // SettingActivity is built from the exact intent the reason screen sent, so any extras it
        // carries reach the back press.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.onBackPressed();
        assertEquals(MatchActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Clears the logged-in user so the shared singleton starts the next test without it.
        UserManager.getInstance().logout(setting);
    }
}
