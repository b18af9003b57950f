/*
 * Creates LoadingDialog on a HomeActivity with 0 and with 1 as the second argument, and checks the
 * content rotation for each: 270 degrees for 0, none for 1. It also checks that back leaves the
 * dialog showing, while dismiss closes it.
 */
package com.cydelor.fx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydelor.fx.R;
import com.cydelor.justshot.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void staysUpOnBackAndTurnsForLandscape() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.create(home, 0);
        dialog.show();
        assertTrue(dialog.isShowing());
        // A tolerance of 0 means the rotation must be exactly 270.
        assertEquals(270f, dialog.findViewById(R.id.fx_loading_content).getRotation(), 0f);

        // onBackPressed is called directly on the dialog, and the dialog must still be showing
        // afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        LoadingDialog portrait = LoadingDialog.create(home, 1);
        portrait.show();
        assertEquals(0f, portrait.findViewById(R.id.fx_loading_content).getRotation(), 0f);
    }
}
