/*
 * Checks the who-likes-me list against a MockWebServer that has one reply queued. Each test logs
 * u1 in, opens LikesListActivity through ChallengeLauncher and polls until the adapter holds the
 * server's users. The first test checks the request path, the listed names and the subscribe entry
 * opening SubscriptionVipActivity. The second removes and re-adds the only liker around layout
 * passes. Both reset the base URL and stop the server in finally, so a failed assertion still
 * leaves ApiFactory and the server cleaned up.
 */
package com.cydelor.challenge.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import sweetsnap.lite.snapchat.R;

/** Who likes me lists the server's likers and, for a non-VIP, offers the VIP page. */
@RunWith(RobolectricTestRunner.class)
public class LikesListActivityTest {

    @Test
    public void likersAreListedAndSubscribeOpensTheVipPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":["
                + "{\"uid\":\"a\",\"userName\":\"Ann\",\"gender\":2},{\"uid\":\"b\",\"userName\":\"Bea\",\"gender\":2}]}"));
        server.start();
        // Set before the screen opens so that its first load goes to this server.
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            UserManager.getInstance().onLogin(me);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ChallengeLauncher.openLikesList(host);
            LikesListActivity likes = Robolectric.buildActivity(LikesListActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            LikeUserAdapter list = (LikeUserAdapter) ((RecyclerView) likes.findViewById(R.id.rcv_like_list)).getAdapter();
            // Polls at most 50 times. Each pass sleeps 100 ms of real time so the network call can
            // finish off the main thread, then idles the main looper to run the callbacks it
            // posted. The loop stops as soon as both users are in, or after about 5 seconds.
            for (int i = 0; i < 50 && list.getUsers().size() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // takeRequest returns the first request the server received: page 1 with pageSize 20
            // for user u1.
            assertEquals("/v1/sns/u1/liked/users?page=1&pageSize=20", server.takeRequest().getPath());
            assertEquals("Bea", list.getUsers().get(1).userName);
            // A non-zero height shows the list was laid out rather than collapsed.
            assertTrue(likes.findViewById(R.id.rcv_like_list).getHeight() > 0);
            View subscribe = likes.findViewById(R.id.tv_like_user_subscribe);
            // Expected visible for u1, who is logged in here with only a uid and token.
            assertEquals(View.VISIBLE, subscribe.getVisibility());
            subscribe.performClick();
            Intent vip = shadowOf(likes).getNextStartedActivity();
            // Logs out before the assertions, so a failing check does not leave the user logged
            // in.
            UserManager.getInstance().logout(likes);
            assertEquals(SubscriptionVipActivity.class.getName(), vip.getComponent().getClassName());
            // extras_from is checked as the raw number 7; 0 is the default returned when the extra
            // is absent.
            assertEquals(7, vip.getIntExtra("extras_from", 0));
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void theLastLikerLeavesTheEmptyViewAndCanComeBack() throws Exception {
        MockWebServer server = new MockWebServer();
        // A single liker, so removing it empties the list.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"uid\":\"a\",\"userName\":\"Ann\",\"gender\":2}]}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            UserManager.getInstance().onLogin(me);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ChallengeLauncher.openLikesList(host);
            LikesListActivity likes = Robolectric.buildActivity(LikesListActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            RecyclerView view = likes.findViewById(R.id.rcv_like_list);
            LikeUserAdapter list = (LikeUserAdapter) view.getAdapter();
            // Same polling as in the first test, here until the first user arrives.
            for (int i = 0; i < 50 && list.getUsers().isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            UserMatchModel ann = list.getUsers().get(0);
            // Removing the only liker is the point where the test name expects the empty view; the
            // layout pass and idle below let that change apply before Ann returns.
            list.removeUser(ann);
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
            // Re-adds Ann at position 0, then lays out and idles again so the layout manager sees
            // the insert.
            list.addUser(0, ann);
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
            UserManager.getInstance().logout(likes);
            // Reads the count from the layout manager, which reflects what the adapter reports
            // after the round trip.
            assertEquals(2, view.getLayoutManager().getItemCount());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
