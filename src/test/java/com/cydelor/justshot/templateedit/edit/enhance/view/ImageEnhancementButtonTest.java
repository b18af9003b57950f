/*
 * Drives an ImageEnhancementButton through setSwitch calls with setIsVip false, then true, and
 * checks the status it holds and the statuses it reports. The listener appends each report to a
 * list, so the list records both what was reported and in what order.
 */
package com.cydelor.justshot.templateedit.edit.enhance.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageEnhancementButtonTest {

    @Test
    public void fourTimesNeedsASubscriptionAndOnlyChangesAreReported() {
        ImageEnhancementButton button = new ImageEnhancementButton(RuntimeEnvironment.getApplication());
        List<Integer> reported = new ArrayList<>();
        button.setOnSwitchChangeListener(reported::add);
        button.setIsVip(false);

        button.setSwitch(1, true);
        // Repeating a status that is already current adds nothing, which the two-entry list at the
        // end confirms.
        button.setSwitch(1, true);
        // With setIsVip(false), status 2 is refused: the status stays 1 and nothing is reported.
        button.setSwitch(2, true);
        assertEquals(1, button.getCurrentStatus());

        button.setIsVip(true);
        button.setSwitch(2, true);
        assertEquals(2, button.getCurrentStatus());
        assertEquals(List.of(1, 2), reported);

        button.resetState();
        assertEquals(-1, button.getCurrentStatus());
    }
}
