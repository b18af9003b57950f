/*
 * Robolectric test of the DNA test's first step. After logging in, ChallengeNavigator's intent
 * starts DNATestingActivity. Its pager holds four laid-out pages; tapping start on the intro page
 * shows the selfie page, and back returns the pager to page 0.
 */
package com.cydelor.challenge.dnatesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

/** The DNA test steps from its intro to the selfie-and-name page, and back returns to the intro. */
@RunWith(RobolectricTestRunner.class)
public class DNATestingActivityTest {

    @Test
    public void startLeadsToTheSelfiePageAndBackReturns() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openDnaTesting(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DNATestingActivity test = Robolectric.buildActivity(DNATestingActivity.class, intent).setup().get();
        ViewPager pager = test.findViewById(R.id.vp_dna_testing);
        // Four pages, with a height above 0, which shows the pager was laid out and not just
        // created.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getHeight() > 0);

        // Start is tapped on the intro fragment's own view, as a user would.
        test.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DnaTestingFragment)
                .findFirst().get().requireView().findViewById(R.id.tv_start_pk).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(test.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SelfieNameFragment && f.isAdded()));
        // Back is expected to step the pager back to page 0 rather than close the activity.
        test.onBackPressed();
        UserManager.getInstance().logout(test);
        assertEquals(0, pager.getCurrentItem());
    }
}
