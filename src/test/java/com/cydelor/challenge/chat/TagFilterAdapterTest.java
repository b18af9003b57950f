/*
 * Checks that the tag filter adapter reports each item as enabled by that item's own flag: a new
 * item reads as off, one after setEnable(true) as on.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.bean.TagFilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagFilterAdapterTest {

    @Test
    public void aTagIsEnabledByItsOwnFlag() {
        TagFilterItem off = new TagFilterItem();
        TagFilterItem on = new TagFilterItem();
        on.setEnable(true);
        TagFilterAdapter adapter = new TagFilterAdapter(RuntimeEnvironment.getApplication());
        // Positions follow list order: the off item at 0, the on item at 1.
        adapter.setItems(Arrays.asList(off, on));

        assertFalse(adapter.isItemEnabled(0));
        assertTrue(adapter.isItemEnabled(1));
    }
}
