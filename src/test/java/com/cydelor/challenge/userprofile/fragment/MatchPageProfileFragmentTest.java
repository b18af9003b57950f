/*
 * Attaches the match and like profile fragments to a bare FragmentActivity. Each must route like,
 * dislike and super like taps to the listener it was given, in tap order, and show the super like
 * count from its provider.
 */
package com.cydelor.challenge.userprofile.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/** The match and like profile pages hand their like, dislike and super like taps to the host's listener. */
@RunWith(RobolectricTestRunner.class)
public class MatchPageProfileFragmentTest {

    /**
     * commitNow attaches the fragment at once, so requireView works straight away. The taps go in
     * the order like, dislike, super, which the tests compare against the recorded list.
     */
    private static void tapAll(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.requireView().findViewById(R.id.iv_like).performClick();
        page.requireView().findViewById(R.id.iv_dislike).performClick();
        page.requireView().findViewById(R.id.fl_super_like).performClick();
    }

    @Test
    public void matchPageTapsReachTheHost() {
        List<String> taps = new ArrayList<>();
        MatchPageProfileFragment page = new MatchPageProfileFragment();
        // Each callback appends its own word, so the joined list shows both which methods ran and
        // in what order.
        page.setLikeClickListener(new MatchPageProfileFragment.MatchClickListener() {
            public void onDislikeClick(View likeIcon) { taps.add("dislike"); }
            public void onLikeClick(View likeIcon) { taps.add("like"); }
            public void onSuperLikeClick(View superLikeIcon) { taps.add("super"); }
        });
        tapAll(page);
        assertEquals("[like, dislike, super]", taps.toString());
    }

    @Test
    public void likePageTapsReachTheHost() {
        List<String> taps = new ArrayList<>();
        LikePageProfileFragment page = new LikePageProfileFragment();
        page.setLikeClickListener(new LikePageProfileFragment.LikeClickListener() {
            public void onDislikeClick(View likeIcon) { taps.add("dislike"); }
            public void onLikeClick(View likeIcon) { taps.add("like"); }
            public void onSuperLikeClick(View superLikeIcon) { taps.add("super"); }
        });
        tapAll(page);
        assertEquals("[like, dislike, super]", taps.toString());
    }

    @Test
    public void bothPagesShowTheHostsSuperLikeCount() {
        MatchPageProfileFragment match = new MatchPageProfileFragment();
        // Each provider returns a different fixed count and is set before its fragment is
        // attached. Both fragments share one container but are read from their own views, so 3 and
        // 5 cannot be confused.
        match.setSuperLikeCountProvider(() -> 3);
        LikePageProfileFragment like = new LikePageProfileFragment();
        like.setSuperLikeCountProvider(() -> 5);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, match).add(android.R.id.content, like).commitNow();
        assertEquals("3", ((TextView) match.requireView().findViewById(R.id.tv_super_like_bg)).getText().toString());
        assertEquals("5", ((TextView) like.requireView().findViewById(R.id.tv_super_like_bg)).getText().toString());
    }
}
