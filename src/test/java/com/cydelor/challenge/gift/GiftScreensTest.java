/*
 * Robolectric tests of three gift screens. The first sends a typed greeting from GiftSendActivity
 * back into GiftSelectorActivity. The second checks that a server list of received items is split
 * into gifts and charms. The third checks that StrangerGiftAdapter registers one MultiCountdown
 * listener while shown and drops it once its list is gone. Each test signs in through login first.
 */
package com.cydelor.challenge.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.MultiCountdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The gift greeting editor and a user's received gifts, opened the way their screens open them. */
@RunWith(RobolectricTestRunner.class)
public class GiftScreensTest {

    /**
     * Sets up UserManager, switches to user u1 with a token, and returns a plain started activity
     * to launch screens from.
     */
    private static Activity login() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theTypedGreetingComesBackToTheSelector() {
        Activity host = login();
        // Arguments are receiver uid, name, an empty string, source 4 and 7. The selector is
        // started for a result, so the request's intent is taken.
        GiftSelectorActivity.startFromActivity(host, "u2", "Bea", "", 4, 7);
        GiftSelectorActivity selector = Robolectric.buildActivity(GiftSelectorActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        selector.findViewById(R.id.edt_greeting_input).performClick();
        // Tapping the greeting field starts GiftSendActivity for a result rather than editing in
        // place.
        Intent sendIntent = shadowOf(selector).getNextStartedActivityForResult().intent;

        GiftSendActivity send = Robolectric.buildActivity(GiftSendActivity.class, sendIntent).setup().get();
        // Sending with an empty greeting must leave the screen open.
        send.findViewById(R.id.tv_gift_send).performClick();
        assertFalse(send.isFinishing());
        ((EditText) send.findViewById(R.id.edt_greeting_input)).setText("Hello Bea");
        // Tapping the input area finishes the screen with the typed text. Its gift_send extra is
        // false, and the default of true is passed so that a missing extra would fail.
        send.findViewById(R.id.fl_gift_input).performClick();
        ShadowActivity sent = shadowOf(send);
        assertTrue(send.isFinishing());
        assertFalse(sent.getResultIntent().getBooleanExtra("gift_send", true));

        // The send screen's result is handed to the selector as the answer to its request, and the
        // text must show in the selector's field.
        shadowOf(selector).receiveResult(sendIntent, sent.getResultCode(), sent.getResultIntent());
        assertEquals("Hello Bea", ((TextView) selector.findViewById(R.id.edt_greeting_input)).getText().toString());
    }

    @Test
    public void receivedGiftsAndCharmsAreListedApart() throws Exception {
        MockWebServer server = new MockWebServer();
        // One item has no goodsType and two have goodsType 1, which should give one gift row and
        // two charm rows.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"goodsNo\":\"g1\",\"num\":2},"
                + "{\"goodsNo\":\"c1\",\"goodsType\":1},{\"goodsNo\":\"c2\",\"goodsType\":1}]}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            Activity host = login();
            GiftReceivedListActivity.ActivityBundleInfo info = new GiftReceivedListActivity.ActivityBundleInfo();
            info.uid = "u2";
            ActivityNavigator.startActivity(host, GiftReceivedListActivity.class, info);
            GiftReceivedListActivity list = Robolectric.buildActivity(GiftReceivedListActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            RecyclerView gifts = list.findViewById(R.id.rcv_gift_list);
            RecyclerView charms = list.findViewById(R.id.rcv_charm_list);
            // The reply arrives off the main thread. The loop polls up to 250 times, 20 ms apart
            // (about 5 s), and idles the main looper each time so posted updates get applied.
            for (int i = 0; i < 250 && charms.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The path names the signed-in u1 and the viewed u2.
            assertTrue(server.takeRequest().getPath().startsWith("/v1/user/u1/gifts/u2"));
            assertEquals(1, gifts.getAdapter().getItemCount());
            assertEquals(2, charms.getAdapter().getItemCount());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void aClosedStrangerGiftListLeavesNoCountdownListener() throws Exception {
        Activity host = login();
        // The private listeners list of the MultiCountdown singleton is read through reflection.
        // Its size is taken first, so other tests' listeners don't matter.
        Field listeners = MultiCountdown.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((List<?>) listeners.get(MultiCountdown.getInstance())).size();
        StrangerUser user = new StrangerUser();
        user.uid = "s1";
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new StrangerGiftAdapter(host, Collections.singletonList(user)));
        host.setContentView(list);
        // Idling lets the list lay out and bind its one row, which registers one listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, ((List<?>) listeners.get(MultiCountdown.getInstance())).size());
        // Replacing the content view detaches the list, and its listener is expected to be gone.
        host.setContentView(new TextView(host));
        UserManager.getInstance().logout(host);
        assertEquals(before, ((List<?>) listeners.get(MultiCountdown.getInstance())).size());
    }
}
