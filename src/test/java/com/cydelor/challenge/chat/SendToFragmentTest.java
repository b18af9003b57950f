/*
 * Signs user 1 in with the given friends, opens the home page through ChallengeNavigator with an
 * image path, and inspects the send-to fragment in its fl_fragment_view container. Tapping the
 * first friend row must start the chat for a result with that friend's uid and the same image
 * path; a friend whose uid is systemUser must not be listed.
 */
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
        HomePageActivity home = openSendTo(user("3", "Cole"));

        RecyclerView rows = friendRows(home);
        // A fixed 1080 by 1920 pass binds the rows, so a first child exists to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        // Signing out before the assertions lets it run even when they fail.
        UserManager.getInstance().logout(home);

        // The chat is started for a result, so the for-result getter is used, and its bundle info
        // sits in the "Activity_Info" extra.
        Intent chat = shadowOf(home).getNextStartedActivityForResult().intent;
        ChatActivity.ActivityBundleInfo sent = (ChatActivity.ActivityBundleInfo) chat.getSerializableExtra("Activity_Info");
        assertEquals("3", sent.uid);
        assertEquals("/sdcard/shot.jpg", sent.sendImagePath);
    }

    /** The system account is no one to send a picture to. */
    @Test
    public void theSystemAccountIsNotListed() {
        // Of Cole and the systemUser entry, only Cole should be counted.
        HomePageActivity home = openSendTo(user("3", "Cole"), user("systemUser", "Sweetie"));
        // The adapter's item count is read rather than bound children, so no layout pass is
        // needed.
        int listed = friendRows(home).getAdapter().getItemCount();
        UserManager.getInstance().logout(home);
        assertEquals(1, listed);
    }

    /** Signs in with these friends and opens the home page on its send-to page for a shot. */
    private static HomePageActivity openSendTo(MatchUser... friends) {
        LoginResultModel me = new LoginResultModel();
        me.uid = "1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        for (MatchUser friend : friends) {
            UserManager.getInstance().updateFriend(friend);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The home page is started for a result; its intent is taken from the host's shadow and
        // used to build the screen.
        ChallengeNavigator.openHomeWithImagePath(host, "/sdcard/shot.jpg", 9);
        return Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    private static MatchUser user(String uid, String userName) {
        MatchUser user = new MatchUser();
        user.uid = uid;
        user.userName = userName;
        return user;
    }

    private static RecyclerView friendRows(HomePageActivity home) {
        // The cast fails if the fragment in fl_fragment_view is anything other than the send-to
        // page.
        SendToFragment page = (SendToFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        return page.requireView().findViewById(R.id.rcv_friend_list_send_to);
    }
}
