package com.cydelor.challenge.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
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

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The ranking opened as the launcher opens it; a failed load from the server shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.userName = "Me";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
    }

    @After
    public void tearDown() throws Exception {
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    private RankActivity open(int rankType) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.openRank(host, rankType);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 250 && server.getRequestCount() == 0; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rank;
    }

    @Test
    public void aFailedLoadShowsTheEmptyView() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        RankActivity rank = open(0);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.ll_rank_empty).getVisibility());
        assertEquals(View.GONE, rank.findViewById(R.id.rcv_rank_list).getVisibility());
    }
}
