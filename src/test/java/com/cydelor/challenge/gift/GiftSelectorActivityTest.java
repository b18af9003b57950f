/*
 * Robolectric test of GiftSelectorActivity opened from a profile, source 4. It checks that the
 * receiver's name and a laid-out gift panel show. It also checks that, after the fade-in, a
 * SleeperGuidePopup tip names the receiver.
 */
package com.cydelor.challenge.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

/**
 * The gift selector opened from a profile (source 4) shows the receiver's profile card.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSelectorActivityTest {

    @Test
    public void profileSourceShowsTheReceiver() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started for a result with receiver u2, named Bea, source 4.
        GiftSelectorActivity.startFromActivity(host, "u2", "Bea", "", 4, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        GiftSelectorActivity selector = Robolectric.buildActivity(GiftSelectorActivity.class, intent).setup().get();
        assertFalse(selector.isFinishing());
        TextView name = selector.findViewById(R.id.tv_profile_name);
        assertEquals("Bea", name.getText().toString());
        // The panel container must have a height after layout.
        assertTrue(selector.findViewById(R.id.vp_gift_panel_container).getHeight() > 0);
        // Once the panel has faded in, the one-time tip over the send button names the receiver.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be the guide popup and still showing, with Bea in its text.
        assertTrue(tip instanceof SleeperGuidePopup && tip.isShowing());
        assertTrue(((TextView) tip.getContentView().findViewById(R.id.tv_guide_stranger_gift)).getText().toString().contains("Bea"));
    }
}
