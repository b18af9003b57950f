/*
 * Builds two Banner views on the application context, each with an adapter whose onBindView does
 * nothing. One loops over three items with a CircleIndicator; the other holds a single item with
 * looping off and no indicator. The test checks item count, current item and indicator state. In
 * both cases the adapter and options are set before setDatas.
 */
package com.cydelor.justshot.home.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The looping banner starts on the first real page; one page gets no loop and no dots. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static BannerAdapter<String> adapter() {
        return new BannerAdapter<String>() {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
            }
        };
    }

    @Test
    public void loopsOverSeveralPagesButNotOne() {
        Banner<String> banner = new Banner<>(RuntimeEnvironment.getApplication());
        banner.setAdapter(adapter());
        banner.setStartPosition(1).setInfiniteLoop(true).isAutoLoop(true)
                .setIndicator(new CircleIndicator(RuntimeEnvironment.getApplication()));
        banner.setDatas(Arrays.asList("a", "b", "c"));
        // Three items are padded to five positions. Start position 1 is the first real item, so
        // the indicator shows three dots with index 0 current.
        assertEquals(5, banner.getItemCount());
        assertEquals(1, banner.getCurrentItem());
        assertEquals(3, banner.getIndicator().getCount());
        assertEquals(0, banner.getIndicator().getCurrent());

        Banner<String> single = new Banner<>(RuntimeEnvironment.getApplication());
        single.setAdapter(adapter());
        single.setStartPosition(0).setInfiniteLoop(false).isAutoLoop(false).setIndicator(null);
        single.setDatas(Collections.singletonList("only"));
        // A single item gets no padding, so the count stays 1 and the current item is 0.
        assertEquals(1, single.getItemCount());
        assertEquals(0, single.getCurrentItem());
        // setIndicator(null) leaves no indicator at all.
        assertNull(single.getIndicator());
    }
}
