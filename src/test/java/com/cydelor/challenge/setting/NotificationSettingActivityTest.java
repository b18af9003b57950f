/*
 * Checks that the new-message switch on NotificationSettingActivity starts on and that one tap
 * stores it as off, read back through NotificationConfig.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.NotificationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void messageSwitchIsSaved() {
        NotificationSettingActivity notify =
                Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        Switch messages = notify.findViewById(R.id.sw_new_message);
        assertTrue(messages.isChecked());
        messages.performClick();
        // Reads from NotificationConfig rather than from the switch, so the click must have stored
        // the change, not only toggled the view.
        assertFalse(NotificationConfig.isMessageSwitchOn(notify));
    }
}
