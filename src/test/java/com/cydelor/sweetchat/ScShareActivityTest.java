package com.cydelor.sweetchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScShareActivityTest {

    @Test
    public void taskCenterInviteShowsTheEarnCoinsTitle() {
        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.shareInviteFriends(task, "task");
        ScShareActivity share = Robolectric.buildActivity(ScShareActivity.class,
                shadowOf(task).getNextStartedActivity()).setup().get();
        assertEquals(share.getString(R.string.sc_text_earn_coins_invite_friends),
                ((TextView) share.findViewById(R.id.tv_share_gold_title)).getText().toString());
    }
}
