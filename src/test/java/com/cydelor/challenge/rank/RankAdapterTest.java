/*
 * Tests RankAdapter without an activity: bind() creates and binds one holder the way RecyclerView
 * would, and each test reads the resulting row views. One test covers the star board's W-prefixed
 * number, a value cut to its whole part and the click listener; the other covers the charm board's
 * plain number and its pink text.
 */
package com.cydelor.challenge.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.rank.RankAdapter;
import com.cydelor.challenge.rank.RankModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * A rank row: its number and value as the board type shows them, and a tap handing the entry on.
 */
@RunWith(RobolectricTestRunner.class)
public class RankAdapterTest {

    /**
     * Creates a holder for the item's own view type, so rows with different layouts inflate
     * correctly, then binds the given position; the FrameLayout is only a parent for inflation and
     * the holder is never added to it.
     */
    private RecyclerView.ViewHolder bind(RankAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void starBoardShowsWPrefixAndTapGivesEntry() {
        RankModel star = new RankModel("Ann", 0, 3, 10);
        // 12.9 is expected to show as 12, so the value is cut down to its whole part rather than
        // rounded.
        star.rankValue = 12.9;
        RankAdapter adapter = new RankAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(star));
        List<RankModel> clicked = new ArrayList<>();
        // The listener only records each entry it receives, so both the number of taps and the
        // identity of the tapped entry can be checked.
        adapter.setOnItemClickListener(clicked::add);

        RecyclerView.ViewHolder holder = bind(adapter, 0);
        // The number shown is the third constructor argument, 3, with a W in front of it.
        assertEquals("W3", ((TextView) holder.itemView.findViewById(R.id.tv_rank_number)).getText().toString());
        assertEquals("12", ((TextView) holder.itemView.findViewById(R.id.tv_rank_value)).getText().toString());
        assertEquals("Ann", ((TextView) holder.itemView.findViewById(R.id.tv_user_name)).getText().toString());

        holder.itemView.findViewById(R.id.ll_user_rank).performClick();
        assertEquals(1, clicked.size());
        // assertSame: the listener receives the adapter's own RankModel instance, not an equal
        // copy.
        assertSame(star, clicked.get(0));
    }

    @Test
    public void charmBoardShowsPlainNumberInPink() {
        RankModel charm = new RankModel("Bo", 7, 2, 4);
        RankAdapter adapter = new RankAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(charm));
        TextView number = bind(adapter, 0).itemView.findViewById(R.id.tv_rank_number);
        assertEquals("2", number.getText().toString());
        // Compares resolved colour ints, so the resource must resolve to the same value the
        // adapter applied to the text.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.text_pink_line), number.getCurrentTextColor());
    }
}
