/*
 * Checks that the network state receiver reports the current network type to its change listener
 * for a connectivity broadcast, and ignores an intent with any other action.
 */
package com.cydelor.challenge.broadcast;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    @Test
    public void connectivityChangeReachesTheListenerOnlyForItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        NetWorkStateReceiver receiver = new NetWorkStateReceiver();
        receiver.setChangeListener(states::add);
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The broadcast goes through the registered filter and is delivered on the main looper, so
        // it only counts after the idle below. The screen-on intent is handed straight to
        // onReceive, past any filter.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();

        // A single entry shows the receiver itself dropped the screen-on intent.
        assertEquals(1, states.size());
        // The cast unboxes, so both arguments are int.
        assertEquals(NetworkUtils.getNetworkType(app), (int) states.get(0));
    }
}
