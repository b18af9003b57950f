package com.cydelor.challenge.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.widget.dialog.ReportDialog;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sweetsnap.lite.snapchat.R;

/** A user's profile holds the photo and detail pages; its menu reports the user, a typed reason first. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void pagesAndReportWithAReason() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openUserProfile(host, "u2", "Ann", "", 1, "chat");
        Intent intent = shadowOf(host).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserPhotoFragment));
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileDetailFragment));

        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog);
        report.findViewById(R.id.tv_report_other).performClick();
        report.findViewById(R.id.sc_dialog_confirm).performClick();
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.edt_other_detail)).setText("spam");
        report.findViewById(R.id.sc_dialog_confirm).performClick();
        assertFalse(report.isShowing());
        UserManager.getInstance().logout(host);
    }
}
