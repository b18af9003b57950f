package com.cydelor.challenge.moneytree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import sweetsnap.lite.snapchat.R;

/** Joining the money tree shows its guide once; confirming it starts matching behind the match dialog. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTreeActivityTest {

    private static void nextTap() {
        ClickUtils.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @Test
    public void joinShowsTheGuideThenTheMatchDialog() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t1";
        me.gender = 1;
        me.age = 20;
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openMoneyTree(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MoneyTreeActivity tree = Robolectric.buildActivity(MoneyTreeActivity.class, intent).setup().get();

        nextTap();
        tree.findViewById(R.id.tv_shake_btn).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof MoneyTreeGuideDialog);
        nextTap();
        guide.findViewById(R.id.btn_money_tree_guide_confirm).performClick();
        Dialog match = ShadowDialog.getLatestDialog();
        UserManager.getInstance().logout(tree);
        assertTrue(match instanceof MoneyTreeMatchDialog && match.isShowing());
    }
}
