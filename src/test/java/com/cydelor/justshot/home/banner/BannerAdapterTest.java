/*
 * Uses an anonymous BannerAdapter whose onBindView records "data@position/size" into bound.
 * Holders are created in a fresh FrameLayout and bound at chosen padded positions, so the recorded
 * strings and the click callback show which real item each position maps to.
 */
package com.cydelor.justshot.home.banner;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The looping banner: padded positions map back to the real items, both when bound and clicked. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdapterTest {

    private final List<String> bound = new ArrayList<>();

    private final BannerAdapter<String> adapter = new BannerAdapter<String>() {
        @Override
        public void onBindView(BannerImageHolder holder, String data, int position, int size) {
            bound.add(data + "@" + position + "/" + size);
        }
    };

    /**
     * Creates a holder with view type 0 and binds it at the given adapter position.
     */
    private BannerAdapter.BannerImageHolder bind(int adapterPosition) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        BannerAdapter.BannerImageHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, adapterPosition);
        return holder;
    }

    @Test
    public void paddedEndsWrapToTheOtherEnd() {
        adapter.setDatas(Arrays.asList("a", "b", "c"));
        // Three items become five positions, one extra at each end.
        assertEquals(5, adapter.getItemCount());
        bind(0);
        bind(1);
        bind(4);
        // Trace: position 0 is the pad before the first item and shows the last item, c at index
        // 2. Positions 1 and 4 both show a at index 0.
        assertEquals(Arrays.asList("c@2/3", "a@0/3", "a@0/3"), bound);
        // With looping on, padded position 3 of 3 real items maps to index 2. With looping off,
        // position 3 comes back unchanged.
        assertEquals(2, Banner.getRealPosition(true, 3, 3));
        assertEquals(3, Banner.getRealPosition(false, 3, 5));
    }

    @Test
    public void singleItemIsNotPaddedAndClickGivesRealPosition() {
        adapter.setDatas(Arrays.asList("a", "b"));
        final String[] clicked = new String[1];
        adapter.setOnBannerListener((data, position) -> clicked[0] = data + position);
        // Two items are padded to four positions. Position 3 is the trailing pad and maps to a at
        // index 0, which the click reports as "a0".
        ImageView page = bind(3).imageView;
        page.performClick();
        assertEquals("a0", clicked[0]);

        adapter.setDatas(Arrays.asList("only"));
        assertEquals(1, adapter.getItemCount());
        // Passing null gives zero items rather than an error.
        adapter.setDatas(null);
        assertEquals(0, adapter.getItemCount());
    }
}
