/*
 * Drives the ranking screen end to end against a local MockWebServer. setUp points ApiFactory at
 * the server and switches UserManager to user u1, and each test installs a reply. open() then
 * starts RankActivity through ChallengeLauncher the way the app does and waits for loading to end.
 * The tests read the list rows, the user's own rank and the empty view. tearDown reverts the base
 * URL and stops the server, so the shared ApiFactory and UserManager state is set again for each
 * test before any screen opens.
 */
package com.cydelor.challenge.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The ranking opened as the launcher opens it shows the server's ranks; a failed load shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and replies
     * never carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // From here on, every API call made through ApiFactory goes to this server, so this must
        // come before any screen is opened.
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.userName = "Me";
        me.token = "t";
        // The uid set here becomes part of the request path: the replies below are keyed on
        // /v1/user/u1/gift/rank.
        UserManager.getInstance().onUserSwitched(me);
    }

    @After
    public void tearDown() throws Exception {
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    /**
     * Opens the screen as the app would: ChallengeLauncher.openRank starts an intent from a plain
     * host activity, and that captured intent, with whatever extras openRank put in it, builds
     * RankActivity.
     */
    private RankActivity open(int rankType) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.openRank(host, rankType);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits until the loading dialog has been created and then dismissed; the null check stops
        // a dialog that does not exist yet from counting as finished.
        ServerReplies.runUntil(Duration.ZERO, () -> rank.loadingDialog != null && !rank.loadingDialog.isShowing());
        return rank;
    }

    @Test
    public void theServersRanksFillTheList() throws Exception {
        // Although open(0) passes 0, the reply is keyed on rankType=4, the query this launch is
        // expected to send.
        server.setDispatcher(ServerReplies.answering("/v1/user/u1/gift/rank?rankType=4", "{\"code\":200,\"data\":{\"ranks\":["
                + "{\"uid\":\"a\",\"userName\":\"Ann\",\"score\":90,\"rank\":1},{\"uid\":\"b\",\"userName\":\"Bob\",\"score\":80,\"rank\":2},"
                + "{\"uid\":\"c\",\"userName\":\"Cid\",\"score\":70,\"rank\":3},{\"uid\":\"u1\",\"userName\":\"Me\",\"score\":60,\"rank\":4},"
                + "{\"uid\":\"e\",\"userName\":\"Eve\",\"score\":50,\"rank\":5}]}}"));
        RankActivity rank = open(0);
        RecyclerView list = rank.findViewById(R.id.rcv_rank_list);
        // Checks, before any manual layout, that setup already gave the list a width and that its
        // first row spans that width fully.
        assertTrue(list.getWidth() > 0 && list.getChildAt(0).getWidth() == list.getWidth());
        // Lays the list out 4000 pixels tall so RecyclerView creates a child for every row, not
        // only those a small window would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The test expects Ann, first place, in row 0's first-user slot, and Eve, the fifth entry,
        // as the row at index 2, with her score of 50 as the rank value.
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_first_user_name)).getText().toString());
        View fifth = list.getChildAt(2);
        assertEquals("Eve", ((TextView) fifth.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("50", ((TextView) fifth.findViewById(R.id.tv_rank_value)).getText().toString());
        // The user's own rank, 4 for u1 in this reply, shows in a separate view outside the list.
        assertEquals("4", ((TextView) rank.findViewById(R.id.tv_user_rank)).getText().toString());
    }

    @Test
    public void aRankingWithoutTheUserStillFillsTheList() throws Exception {
        // Same ranking with u1 left out and Dan at rank 4, checking that the list still fills when
        // the user has no entry.
        server.setDispatcher(ServerReplies.answering("/v1/user/u1/gift/rank?rankType=4", "{\"code\":200,\"data\":{\"ranks\":["
                + "{\"uid\":\"a\",\"userName\":\"Ann\",\"score\":90,\"rank\":1},{\"uid\":\"b\",\"userName\":\"Bob\",\"score\":80,\"rank\":2},"
                + "{\"uid\":\"c\",\"userName\":\"Cid\",\"score\":70,\"rank\":3},{\"uid\":\"d\",\"userName\":\"Dan\",\"score\":60,\"rank\":4},"
                + "{\"uid\":\"e\",\"userName\":\"Eve\",\"score\":50,\"rank\":5}]}}"));
        RankActivity rank = open(0);
        RecyclerView list = rank.findViewById(R.id.rcv_rank_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Dan, rank 4, is expected as the row at index 1.
        assertEquals("Dan", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheEmptyView() throws Exception {
        // A single 500 reply with no body stands for the failed load.
        server.enqueue(new MockResponse().setResponseCode(500));
        RankActivity rank = open(0);
        // On failure the empty view shows and the list is removed from layout entirely (GONE
        // rather than INVISIBLE).
        assertEquals(View.VISIBLE, rank.findViewById(R.id.ll_rank_empty).getVisibility());
        assertEquals(View.GONE, rank.findViewById(R.id.rcv_rank_list).getVisibility());
    }
}
