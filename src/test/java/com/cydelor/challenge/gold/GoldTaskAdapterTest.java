/*
 * Robolectric test of GoldTaskAdapter rows. It checks that a task shows its description with
 * count/total and a "+" reward, that an open task's button is enabled and reports its position to
 * the listener, and that at count equal to total the button is disabled and reads done.
 */
package com.cydelor.challenge.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.challenge.server.model.GoldTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import sweetsnap.lite.snapchat.R;

/** A task row: progress and reward text, and an earn button that turns to done at the total. */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskAdapterTest {

    /**
     * Builds a task named Invite, with display price 10, count done and total needed.
     */
    private static GoldTask task(int count, int total) {
        GoldTask t = new GoldTask();
        t.mDesc = "Invite";
        t.mDisplayPrice = "10";
        t.mCount = count;
        t.mTotal = total;
        return t;
    }

    @Test
    public void openTaskCanBeEarnedAndFinishedTaskIsDone() {
        Application app = RuntimeEnvironment.getApplication();
        // One open task at 2 of 5 and one finished task at 5 of 5.
        GoldTaskAdapter adapter = new GoldTaskAdapter(app, Arrays.asList(task(2, 5), task(5, 5)));
        final int[] clicked = {-1};
        adapter.setListener(new GoldItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                clicked[0] = position;
            }
        });
        FrameLayout parent = new FrameLayout(app);

        View open = adapter.getView(0, null, parent);
        // The description gets " (count/total)" appended, and the reward gets a leading "+".
        assertEquals("Invite (2/5)", ((TextView) open.findViewById(R.id.tv_item_task_desc)).getText().toString());
        assertEquals("+10", ((TextView) open.findViewById(R.id.tv_item_task_reward)).getText().toString());
        TextView openButton = open.findViewById(R.id.tv_item_task_todo);
        assertTrue(openButton.isEnabled());
        assertEquals(app.getString(R.string.sc_text_list_coins_earn_get), openButton.getText().toString());
        // The click reaches the listener with row position 0.
        openButton.performClick();
        assertEquals(0, clicked[0]);

        // The open row's view is passed back as convertView, so the adapter must reset the
        // button's enabled state and text on reuse; 5 of 5 gives disabled and done.
        TextView doneButton = adapter.getView(1, open, parent).findViewById(R.id.tv_item_task_todo);
        assertFalse(doneButton.isEnabled());
        assertEquals(app.getString(R.string.sc_text_list_coins_earn_done), doneButton.getText().toString());
    }
}
