/*
 * Reads GoldManager's static listeners list by reflection, then adds the card page to an activity
 * and removes it again, and expects the list to be back at its earlier size.
 */
package com.cydelor.challenge.card;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.cydelor.challenge.util.GoldManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The swipe card page keeps a coin listener only while its view lives. */
@RunWith(RobolectricTestRunner.class)
public class MatchFragmentNewTest {

    @Test
    public void aRemovedCardPageLeavesNoCoinListener() throws Exception {
        // The field is not accessible and is static, so it is opened by reflection and read with a
        // null receiver. Counting before the page exists tolerates listeners left by other tests.
        Field listeners = GoldManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((List<?>) listeners.get(null)).size();
        MatchFragmentNew page = new MatchFragmentNew();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs each transaction at once, so the page's view is created and destroyed
        // before the count is compared.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(before, ((List<?>) listeners.get(null)).size());
    }
}
