/*
 * Opens the subscription screen the way home does, through startForResult and the recorded intent.
 * It checks the offer page, a plan tap without billing, and the outcome of a successful purchase.
 * The test object subscribes to EventBus only around the purchase call, to capture the
 * SubscribeEvent. The VIP flag lives in the AppConfig singleton, so the @After step resets it.
 */
package com.cydelor.justshot.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.AppConfig;
import com.cydelor.justshot.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    /**
     * Holds the last event posted while the test was registered; it stays null otherwise.
     */
    private SubscribeEvent received;

    @Subscribe
    public void onEvent(SubscribeEvent event) {
        received = event;
    }

    @After
    public void backToUnpaid() {
        AppConfig.getInstance().setVip(false);
    }

    private SubscribeActivity openFromHome(int requestCode) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SubscribeActivity.startForResult(home, requestCode);
        // Robolectric only records the started intent. The screen is then built from that same
        // intent, so the request code it carries reaches the activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SubscribeActivity.class, next).setup().visible().get();
    }

    @Test
    public void showsTheVipOfferAndStaysUnpaidWithoutBilling() {
        SubscribeActivity screen = openFromHome(901);
        // Casts the banner view's first child to a RecyclerView. Idling then lays out its rows
        // before child 0 is read.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) screen.findViewById(R.id.subscribe_banner)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        TextView title = list.getChildAt(0).findViewById(R.id.tv_item_subscription_func);
        assertEquals(screen.getString(R.string.snap_tips_subscription_vip_title), title.getText().toString());

        // With no billing available, tapping the monthly plan neither grants VIP nor closes the
        // screen.
        screen.findViewById(R.id.subscribe_month).performClick();
        assertFalse(AppConfig.getInstance().isVip());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPurchaseMakesVipAndTellsTheOpener() {
        SubscribeActivity screen = openFromHome(901);
        EventBus.getDefault().register(this);
        try {
            // Calls the success path directly with a null purchase.
            screen.onPurchaseSuccess(null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(AppConfig.getInstance().isVip());
        assertEquals("subscribe_vip_true", received.getKey());
        // The 901 passed to startForResult comes back in the posted event.
        assertEquals(901, received.getRequestCode());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
