/*
 * Checks that PauseAccountActivity's delete action opens DeleteAccountReasonActivity. An OK result
 * from that screen must then finish the pause screen with result code 9.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PauseAccountActivityTest {

    @Test
    public void deleteGoesThroughTheReasonScreenAndReportsItsResult() {
        ActivityController<PauseAccountActivity> controller =
                Robolectric.buildActivity(PauseAccountActivity.class).setup();
        PauseAccountActivity pause = controller.get();
        pause.findViewById(R.id.tv_pause_account_action_delete).performClick();

        // The next started intent is the one the delete tap launched; handing that intent back to
        // receiveResult makes the reply match its request.
        Intent next = shadowOf(pause).getNextStartedActivity();
        assertEquals(DeleteAccountReasonActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(pause).receiveResult(next, Activity.RESULT_OK, new Intent());
        assertTrue(pause.isFinishing());
        // The result code left for the caller is checked as the raw number 9.
        assertEquals(9, shadowOf(pause).getResultCode());
    }
}
