/*
 * Signs a user in, opens the playland, cuts the network and hands a push message addressed to that
 * user to PushMessageHandler. The network-error toast is the one visible sign that the call
 * banner's refresh ran. The user is logged out through the same UserManager singleton before the
 * assertion, so the logout happens whether or not the check passes.
 */
package com.cydelor.challenge.playland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sweetsnap.lite.snapchat.R;

/** A dating message reaching the open playland makes its call banner fetch its state again. */
@RunWith(RobolectricTestRunner.class)
public class PlaylandDatingMessageTest {

    @Test
    public void aDatingMessageRefreshesTheCallBanner() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        PlaylandActivity playland = Robolectric.buildActivity(PlaylandActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the banner's refresh stops at the network notice, which shows it ran.
        shadowOf((ConnectivityManager) playland.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clears the toasts shown while the activity started, so the latest toast can only come
        // from handling the message.
        ShadowToast.reset();

        FireBaseMessage dating = new FireBaseMessage();
        // 701 is the type value this test sends as its dating message; toUid matches the signed-in
        // uid u1.
        dating.msgType = 701;
        dating.fromUid = "u5";
        dating.toUid = "u1";
        // Constructing the handler is the only call the test makes on it; the constructor alone is
        // enough to process the message.
        new PushMessageHandler(playland, dating);
        // Runs the main-looper work the handler posted, so the banner refresh and its toast happen
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.getInstance().logout(playland);

        assertEquals(playland.getString(R.string.toast_network_error_and_retry), ShadowToast.getTextOfLatestToast());
    }
}
