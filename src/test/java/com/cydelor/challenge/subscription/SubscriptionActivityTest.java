/*
 * Drives the VIP coin exchange end to end against a local MockWebServer. The gold center is opened
 * through the launcher and its spend tab loads goods from the server. The second row's button then
 * starts SubscriptionActivity, and confirming there must show a dialog without finishing the page
 * or sending any coin consume request. The base URL and the logged-in user are process-wide, so
 * both are set before any screen opens, and the URL is reset in the finally block.
 */
package com.cydelor.challenge.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gold.TaskCenterActivity;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sweetsnap.lite.snapchat.R;

/** A VIP exchange from the task center's spend list opens the coin exchange page; too few coins stop the exchange. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void exchangingVipWithTooFewCoinsAsksForMoreCoins() throws Exception {
        // A one-element array lets the dispatcher, which runs on the server's thread, record
        // whether a consume call ever arrived; the |= keeps it true once set.
        boolean[] consumed = {false};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                consumed[0] |= request.getPath().contains("/coin/consume");
                // Goods requests get one entry holding two VIP plans priced 300 and 900; every
                // other path gets an empty data list.
                if (request.getPath().contains("/goods")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":[{\"mGoodsNo\":\"vip\",\"mGoodsDesc\":\"VIP for coins\",\"mJump\":\"exchange_vip\",\"mPrice\":300,"
                            + "\"mVIPList\":[{\"mGoodsNo\":\"vip_w\",\"mPeriodCode\":\"W\",\"mNum\":1,\"mPrice\":300},"
                            + "{\"mGoodsNo\":\"vip_m\",\"mPeriodCode\":\"M\",\"mNum\":1,\"mPrice\":900}]}]}");
                }
                return new MockResponse().setBody("{\"code\":200,\"data\":[]}");
            }
        });
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            UserManager.getInstance().onLogin(me);
            UserManager.getInstance().pollTime = 100;
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ChallengeLauncher.openGoldCenter(host, "test");
            // The launcher may start the center from the host activity or from the application
            // context, so both recorders are checked.
            Intent opened = shadowOf(host).getNextStartedActivity();
            if (opened == null) {
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class, opened).setup().get();
            ListView list = center.findViewById(R.id.lv_task_center_list);
            center.findViewById(R.id.tv_task_center_spend).performClick();
            // Polls for up to 50 rounds of 100 ms, about five seconds, until the spend list holds
            // at least two rows. Each round idles the main looper so network callbacks posted to
            // it can run.
            for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // getView with a null convert view inflates a fresh row for position 1, and that row's
            // action button is tapped directly.
            list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_task_todo).performClick();
            Intent exchange = shadowOf(center).getNextStartedActivity();
            assertEquals(SubscriptionActivity.class.getName(), exchange.getComponent().getClassName());

            SubscriptionActivity page = Robolectric.buildActivity(SubscriptionActivity.class, exchange).setup().get();
            // A fast-click check is made and the Robolectric clock moves one second, so the
            // confirm tap lands a full second after that check.
            ClickUtils.isFastClick();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            page.findViewById(R.id.tv_subscribe_vip_confirm).performClick();
            Dialog notEnough = ShadowDialog.getLatestDialog();
            // Logout runs before the assertions, so a failing assertion does not leave the user
            // signed in for later tests.
            UserManager.getInstance().logout(page);
            assertTrue(notEnough.isShowing());
            assertFalse(page.isFinishing());
            assertFalse(consumed[0]);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
