/*
 * Taps the "what is" question on the help screen and expects a TextActivity start. It then builds
 * TextActivity from that recorded intent and expects the matching question and answer strings on
 * it.
 */
package com.cydelor.challenge.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cydelor.challenge.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void questionOpensTextScreenWithItsAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.tv_what_is_sweet_snap_lite).performClick();

        // getNextStartedActivity pops the intent Robolectric recorded. Nothing is actually
        // launched, so the next steps build TextActivity from it by hand.
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, next).setup().get();
        // Both texts are compared with resources read from the help activity, so the screen and
        // the expected values use the same locale.
        assertEquals(help.getString(R.string.snap_chat_personal_center_help_what_is),
                ((TextView) text.findViewById(R.id.tv_question_info)).getText().toString());
        assertEquals(help.getString(R.string.snap_chat_personal_center_help_is_an_app),
                ((TextView) text.findViewById(R.id.tv_answer_info)).getText().toString());
    }
}
