/*
 * Opens the VIP subscription page through the launcher with no store answer. A plan tap must
 * neither close the page nor make the user VIP, while cancel finishes it with RESULT_CANCELED.
 */
package com.cydelor.challenge.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

/** With no store answer the VIP page keeps its placeholder plans, a plan tap buys nothing, and cancel leaves. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionVipActivityTest {

    @Test
    public void aPlanTapWithoutTheStoreStaysUnpaid() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.openSubscriptionVip(host);
        SubscriptionVipActivity vip = Robolectric.buildActivity(SubscriptionVipActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        vip.findViewById(R.id.rl_one_month_vip).performClick();
        // Idles the main looper so anything the plan tap posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().getCurrentUser().isVipUser());

        vip.findViewById(R.id.tv_subscribe_cancel).performClick();
        // Logout comes before the asserts, so a failure below still leaves no signed-in user
        // behind.
        UserManager.getInstance().logout(vip);
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
    }
}
