package com.cydelor.challenge.gift;

import static org.junit.Assert.assertEquals;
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
        GiftSelectorActivity.startFromActivity(host, "u2", "Bea", "", 4, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        GiftSelectorActivity selector = Robolectric.buildActivity(GiftSelectorActivity.class, intent).setup().get();
        assertFalse(selector.isFinishing());
        TextView name = selector.findViewById(R.id.tv_profile_name);
        assertEquals("Bea", name.getText().toString());
    }
}
