/*
 * Robolectric tests of the coin shop against a MockWebServer. openShop signs in as u1, points
 * ApiFactory at the server and builds GoldCoinPackageActivity from the intent ChallengeLauncher
 * starts. One test checks the bag list request, the unpriced rows and the VIP link. The other
 * fails the first list request and checks that confirming the retry dialog asks once more. Each
 * test resets the base URL and stops the server in finally.
 */
package com.cydelor.challenge.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.subscription.SubscriptionVipActivity;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sweetsnap.lite.snapchat.R;

/** The coin shop asks the server for its coin bags, shows unpriced bags while the store gives no prices, and its VIP button leads on. */
@RunWith(RobolectricTestRunner.class)
public class GoldCoinPackageActivityTest {

    @Test
    public void coinBagsShowUnpricedWithoutTheStoreAndVipLeadsOn() throws Exception {
        MockWebServer server = new MockWebServer();
        // A single bag is queued; any further request finds no reply queued.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"goodsNo\":\"coins_100\",\"price\":100,\"num\":100}]}"));
        try {
            GoldCoinPackageActivity shop = openShop(server);
            // The list request asks for goodsType 5, English and page 0 for user u1.
            assertEquals("/v1/user/u1/giftlist?goodsType=5&lang=en&page=0", server.takeRequest().getPath());
            RecyclerView list = shop.findViewById(R.id.rcv_gold_bag_list);
            // Measuring and laying out at 1080×1920 creates view holders, since
            // findViewHolderForAdapterPosition returns null for positions that are not bound.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // The adapter reports three rows from a reply of one bag.
            assertEquals(3, list.getAdapter().getItemCount());
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            // With no store prices, the price column shows "--".
            assertEquals("--", ((TextView) first.itemView.findViewById(R.id.tv_item_gold_selling_price)).getText().toString());

            shop.findViewById(R.id.tv_gold_bag_get_vip).performClick();
            Intent vip = shadowOf(shop).getNextStartedActivity();
            // Logout comes after the click and before the assertion, so the shop's signed-in state
            // ends whatever the assertion finds.
            UserManager.getInstance().logout(shop);
            assertEquals(SubscriptionVipActivity.class.getName(), vip.getComponent().getClassName());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void aFailedCoinBagListOffersARetry() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            // Counts only list requests, because the && stops before asked++ on other paths. The
            // first list request gets 500 and later ones succeed; every other path gets 500.
            private int asked;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("giftlist") && asked++ > 0) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":[{\"goodsNo\":\"coins_100\",\"price\":100,\"num\":100}]}");
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        try {
            GoldCoinPackageActivity shop = openShop(server);
            // runUntil is given 100 ms and waits until the latest dialog has a confirm button, the
            // retry offer.
            ServerReplies.runUntil(Duration.ofMillis(100),
                    () -> ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm) != null);
            Dialog retry = ShadowDialog.getLatestDialog();
            assertNotNull(retry.findViewById(R.id.alter_dialog_confirm));
            retry.findViewById(R.id.alter_dialog_confirm).performClick();
            int lists = 0;
            // Drains the recorded requests, waiting up to 1 s for each; the loop ends when none
            // arrives in time.
            for (RecordedRequest asked; (asked = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
                if (asked.getPath().contains("giftlist")) {
                    lists++;
                }
            }
            UserManager.getInstance().logout(shop);
            // Two list requests are expected: the failed first one and the retry.
            assertEquals(2, lists);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    /** Signs u1 in against the server and opens the coin shop the way the code does. */
    private static GoldCoinPackageActivity openShop(MockWebServer server) throws Exception {
        // The server is started before its URL is taken for the base URL.
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openGoldCoinPackage only starts an intent, from which the shop is built.
        ChallengeLauncher.openGoldCoinPackage(host);
        return Robolectric.buildActivity(GoldCoinPackageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
