/*
 * Shows an FxEditPopMenu built with both flags true on a plain activity. It checks that the delete
 * label reads "Reshoot", and that tapping the delete view calls onDelete and closes the popup.
 */
package com.cydelor.fx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class FxEditPopMenuTest {
    @Test
    public void theRemakeMenuSaysReshootAndItsTapReportsDelete() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FxEditPopMenu menu = new FxEditPopMenu(host, true, true);
        // The one-element array lets the anonymous listener record that onDelete ran.
        final boolean[] deleted = {false};
        menu.setListener(new FxEditPopMenu.OnMenuActionListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onDelete() {
                deleted[0] = true;
            }
        });
        // The popup is shown first so the test can see isShowing turn false after the tap.
        menu.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        TextView label = menu.getContentView().findViewById(R.id.tv_delete);
        assertEquals("Reshoot", label.getText().toString());

        menu.getContentView().findViewById(R.id.delete_view).performClick();
        assertTrue(deleted[0]);
        // The same tap that reports delete also dismisses the menu.
        assertFalse(menu.isShowing());
    }
}
