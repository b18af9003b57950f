package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's send-to page lists friends; a picked friend opens their chat carrying the image. */
@RunWith(RobolectricTestRunner.class)
public class SendToFragmentTest {

    @Test
    public void aPickedFriendGetsTheImage() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        MatchUser friend = new MatchUser();
        friend.uid = "3";
        friend.userName = "Cole";
        UserManager.getInstance().updateFriend(friend);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openHomeWithImagePath(host, "/sdcard/shot.jpg", 9);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SendToFragment page = (SendToFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);

        RecyclerView rows = page.requireView().findViewById(R.id.rcv_friend_list_send_to);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        UserManager.getInstance().logout(home);

        Intent chat = shadowOf(home).getNextStartedActivityForResult().intent;
        ChatActivity.ActivityBundleInfo sent = (ChatActivity.ActivityBundleInfo) chat.getSerializableExtra("Activity_Info");
        assertEquals("3", sent.uid);
        assertEquals("/sdcard/shot.jpg", sent.sendImagePath);
    }

    /** The system account is no one to send a picture to. */
    @Test
    public void theSystemAccountIsNotListed() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        MatchUser friend = new MatchUser();
        friend.uid = "3";
        friend.userName = "Cole";
        UserManager.getInstance().updateFriend(friend);
        MatchUser system = new MatchUser();
        system.uid = "systemUser";
        system.userName = "Sweetie";
        UserManager.getInstance().updateFriend(system);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openHomeWithImagePath(host, "/sdcard/shot.jpg", 9);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SendToFragment page = (SendToFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        RecyclerView rows = page.requireView().findViewById(R.id.rcv_friend_list_send_to);
        int listed = rows.getAdapter().getItemCount();
        UserManager.getInstance().logout(home);
        assertEquals(1, listed);
    }
}
