/*
 * Signs user 1 in with friend 3, opens the home page with openPage 2 and follows the intent it
 * starts into the chat list screen. The list fragment's root view is the RecyclerView of friends;
 * once the looper settles and rows are laid out, the first row is tapped, and the next started
 * activity must be the chat carrying uid 3 in its bundle info.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sweetsnap.lite.snapchat.R;

/** The home page's chat tab lists the matched friends; a tapped friend opens the chat with them. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    @Test
    public void aTappedFriendOpensTheirChat() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "1";
        me.token = "t1";
        // Login and the friend both go through the UserManager singleton, so friend 3 is known
        // before any screen reads it.
        UserManager.getInstance().onLogin(me);
        MatchUser friend = new MatchUser();
        friend.uid = "3";
        friend.userName = "Cole";
        UserManager.getInstance().updateFriend(friend);

        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = 2;
        Bundle extras = new Bundle();
        extras.putSerializable("Activity_Info", info);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtras(extras)).setup().get();
        // With openPage 2 the home page starts the chat list screen; the shadow records that
        // intent without launching it, so the screen is built from it by hand.
        Intent chatTab = shadowOf(home).getNextStartedActivity();
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, chatTab).setup().get();

        RecyclerView rows = (RecyclerView) list.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view).requireView();
        shadowOf(Looper.getMainLooper()).idle();
        // Full-width rows after idling show the list was laid out and bound before its first child
        // is tapped.
        assertTrue(rows.getWidth() > 0 && rows.getChildAt(0).getWidth() == rows.getWidth());
        rows.getChildAt(0).performClick();
        // Signing out before the assertions lets it run even when one of them fails.
        UserManager.getInstance().logout(list);

        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", ((ChatActivity.ActivityBundleInfo) chat.getSerializableExtra("Activity_Info")).uid);
    }
}
