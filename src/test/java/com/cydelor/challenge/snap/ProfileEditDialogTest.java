/*
 * Checks that ProfileEditDialog, built as an activity for a logged-in user, holds
 * SelfieNameFragment followed by GenderAgeFragment.
 */
package com.cydelor.challenge.snap;

import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.dnatesting.GenderAgeFragment;
import com.cydelor.challenge.dnatesting.SelfieNameFragment;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile completion screen (route "snap/profile/edit") pages from selfie and name to gender and age. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditDialogTest {

    @Test
    public void holdsTheSelfieThenTheGenderPage() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        ProfileEditDialog page = Robolectric.buildActivity(ProfileEditDialog.class).setup().get();
        // Logs out as soon as the screen is built, clearing the shared user; the fragment checks
        // below read the screen as setup left it.
        UserManager.getInstance().logout(page);
        // getFragments lists fragments in the order they were added, so index 0 is the first page
        // and index 1 the second.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof SelfieNameFragment);
        assertTrue(page.getSupportFragmentManager().getFragments().get(1) instanceof GenderAgeFragment);
    }
}
