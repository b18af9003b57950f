/*
 * Starts the sign-in result activity with a SignInModel under the "data" extra, then checks the
 * day-count text and that tapping OK finishes the activity.
 */
package com.cydelor.challenge.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sweetsnap.lite.snapchat.R;

/** The sign-in result the task center opens shows the signed day count, and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {

    @Test
    public void repeatedSignInShowsDaysAndOkCloses() {
        // A repeated sign-in (ifDuplicate true) with count 3 is the case set up here.
        SignInModel model = new SignInModel();
        model.count = 3;
        model.ifDuplicate = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInDialog.class).putExtra("data", model);

        SignInDialog dialog = Robolectric.buildActivity(SignInDialog.class, intent).setup().get();

        TextView days = dialog.findViewById(R.id.tv_sign_in_days);
        // The expected text is the resource format with "3" put in, so the screen must show count
        // 3 as that decimal string.
        assertEquals(String.format(dialog.getString(R.string.sc_dialog_coins_check_in_xx_successfully), "3"),
                days.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // isFinishing becomes true as soon as finish() is called, so the click alone is enough to
        // show the activity closes.
        assertTrue(dialog.isFinishing());
    }
}
