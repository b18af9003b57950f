/*
 * Drives a match push end to end. A mock server answers the friend-status lookup, a signed-in user
 * u1 sits on the playland screen, and a message of type 703 is handed straight to the messaging
 * service. The test waits until the match dialog activity is started, builds it and waits for the
 * matched user's picture request. It then taps confirm and expects a chat intent for u5 and the
 * dialog activity finishing. The finally block resets the global API base URL and shuts the server
 * down, so later tests do not point at a stopped server.
 */
package com.cydelor.challenge.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.playland.PlaylandActivity;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import sweetsnap.lite.snapchat.R;

/** A match push reaching the app on a challenge screen opens the match dialog, whose chat button opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MatchDialogActivityTest {

    @Test
    public void aMatchPushShowsTheMatchedUserAndChatOpensTheirChat() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The dispatcher answers the status path for u1 and u5 with Zoe's profile. headImg points
        // back at the same server, so the picture fetch shows up as a recorded request.
        server.setDispatcher(ServerReplies.answering("/friends/u1/status/u5/", "{\"code\":200,\"data\":{\"uid\":\"u5\","
                + "\"userName\":\"Zoe\",\"headImg\":\"" + server.url("/zoe.jpg") + "\",\"friendState\":1}}"));
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            UserManager.getInstance().onLogin(me);
            Application app = RuntimeEnvironment.getApplication();
            PlaylandActivity playland = Robolectric.buildActivity(PlaylandActivity.class).setup().get();
            // The premise is a push arriving while a challenge screen is on top. This makes the
            // activity manager report the playland as the top activity of its only task.
            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = new ComponentName(app, PlaylandActivity.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
            // Building the playland may already have recorded starts. Clearing them means the next
            // recorded start comes from the push.
            shadowOf(app).clearNextStartedActivities();

            Bundle fcm = new Bundle();
            // fromId is the matched user, and toUid is the signed-in u1.
            fcm.putString("msgType", "703");
            fcm.putString("fromId", "u5");
            fcm.putString("toUid", "u1");
            // onMessageReceived is called directly on a created service instance, without Firebase
            // delivering anything.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
            // The status reply is handled off the test thread, so the test waits through
            // ServerReplies.runUntil until the app records a start. peek leaves that intent in
            // place for the next line to take.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MatchDialogActivity.class.getName(), opened.getComponent().getClassName());

            MatchDialogActivity match = Robolectric.buildActivity(MatchDialogActivity.class, opened).setup().get();
            // The activity shows its content in a Dialog. getLatestDialog returns the most recent
            // one Robolectric saw.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog fetches the matched user's picture.
            while (!server.takeRequest(10, TimeUnit.SECONDS).getPath().contains("zoe")) { }
            // Each takeRequest waits up to 10 seconds. A null return throws on getPath, which
            // fails the test if the picture is never requested.
            dialog.findViewById(R.id.tv_tips_dialog_confirm).performClick();
            Intent chat = shadowOf(match).getNextStartedActivity();
            // Logging out before the asserts clears the shared user even when an assert below
            // fails.
            UserManager.getInstance().logout(playland);
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The chat target comes from the bundle under "Activity_Info". Its uid must equal the
            // push's fromId.
            assertEquals("u5", ((ChatActivity.ActivityBundleInfo) chat.getSerializableExtra("Activity_Info")).uid);
            assertTrue(match.isFinishing());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
