/*
 * Opens the friend list screen for group type 2 through ActivityNavigator with u1 signed in
 * against a MockWebServer, then checks what it lists. One test serves a single page of two users
 * from the queue, checks the request path and that tapping the first row starts the chat with that
 * user for a result. The other answers pages by their startTime, each reply's timeStamp naming the
 * startTime of the next one and flag 0 on the last, and expects exactly three requests listing
 * each user once.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.widget.recyclerview.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The sleepers group, opened as the chat list opens it, lists the server's page; a tapped row opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    @Test
    public void theSleepersPageIsListedAndOpensAChat() throws Exception {
        MockWebServer server = new MockWebServer();
        // A queued reply serves the first request only.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"flag\":0,\"timeStamp\":5,\"friendsList\":["
                + "{\"uid\":\"u7\",\"userName\":\"Dee\"},{\"uid\":\"u8\",\"userName\":\"Eli\"}]}}"));
        try {
            FriendListActivity list = openSleepers(server);
            // Polls up to 250 rounds of 20 ms, about five seconds, idling the looper so the reply
            // handed to the main thread can fill displayUsers. A timeout ends the loop quietly,
            // and the size check below fails instead.
            for (int i = 0; i < 250 && list.displayUsers.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // takeRequest returns the first recorded request, which for user u1 and group type 2
            // must carry listType=0 and groupType=2 in its query.
            assertTrue(server.takeRequest().getPath().startsWith("/v1/friends/u1/group?listType=0&groupType=2"));
            assertEquals(2, list.displayUsers.size());

            // PullLoadMoreRecyclerView wraps the RecyclerView whose children are the rows.
            RecyclerView rows = ((PullLoadMoreRecyclerView) list.findViewById(R.id.rcv_friend_list)).getRecyclerView();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(rows.getHeight() > 0 && rows.getChildAt(0).getWidth() == rows.getWidth());
            rows.getChildAt(0).performClick();
            // The row starts the chat for a result, so the intent is read with the for-result
            // getter.
            Intent chat = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The first row belongs to the first entry of displayUsers, so the chat must be opened
            // with that entry's uid.
            assertEquals(list.displayUsers.get(0).uid,
                    ((ChatActivity.ActivityBundleInfo) chat.getSerializableExtra("Activity_Info")).uid);
        } finally {
            // Reset in finally, so a failed assertion still leaves the shared base URL cleared and
            // the server stopped.
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    /** Loading more sleepers lists each later page once and stops after the last. */
    @Test
    public void eachLaterSleepersPageIsListedOnce() throws Exception {
        MockWebServer server = new MockWebServer();
        // startTime 0 answers u7 and timeStamp 5, startTime 5 answers u8 and timeStamp 3, and
        // startTime 3 answers an empty list with flag 0; a path matching none gets a 404.
        server.setDispatcher(ServerReplies.answering(
                "startTime=0", "{\"code\":200,\"data\":{\"flag\":1,\"timeStamp\":5,\"friendsList\":[{\"uid\":\"u7\",\"userName\":\"Dee\"}]}}",
                "startTime=5", "{\"code\":200,\"data\":{\"flag\":1,\"timeStamp\":3,\"friendsList\":[{\"uid\":\"u8\",\"userName\":\"Eli\"}]}}",
                "startTime=3", "{\"code\":200,\"data\":{\"flag\":0,\"timeStamp\":1,\"friendsList\":[]}}"));
        try {
            FriendListActivity list = openSleepers(server);
            // The open fetches only the first page, so the list should hold u7 alone.
            ServerReplies.runUntil(Duration.ZERO, () -> list.displayUsers.size() == 1);

            // Called directly rather than through a scroll; the u8 page and then the empty last
            // page are expected to follow.
            list.onLoadMore();
            ServerReplies.runUntil(Duration.ZERO, () -> server.getRequestCount() >= 3 && list.displayUsers.size() >= 2);
            // About half a second more of looper rounds gives any extra request or repeated
            // delivery time to show up before counting.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two users from three requests: u7 from startTime 0, u8 from 5 and nothing from 3,
            // with no page fetched or listed twice.
            assertEquals(2, list.displayUsers.size());
            assertEquals(3, server.getRequestCount());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    /** Signs u1 in against the server and opens the sleepers group as the chat list does. */
    private static FriendListActivity openSleepers(MockWebServer server) throws Exception {
        // Started explicitly, so url() below returns the running server's address.
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FriendListActivity.ActivityBundleInfo info = new FriendListActivity.ActivityBundleInfo();
        // Group type 2 is the sleepers group; the first test checks that it reaches the server as
        // groupType=2.
        info.groupType = 2;
        ActivityNavigator.startActivity(host, FriendListActivity.class, info);
        return Robolectric.buildActivity(FriendListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
