/*
 * Opens the assistant chat through ChallengeLauncher with u1 signed in and checks three things: a
 * "swipe" page jump is intercepted with a gender prompt, a system user reply without data leaves
 * the app name as the title, and a system push received after the chat is destroyed becomes a
 * notification. The controller of the opened chat is kept so the after step can destroy the chat
 * if a test left it running, and each server test clears the base URL and stops its server in
 * finally.
 */
package com.cydelor.challenge.chat.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.widget.dialog.GenderConfirmDialog;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import sweetsnap.lite.snapchat.R;

/** The assistant's chat: its swipe link, and the system pushes it leaves to the notifications once closed. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatActivityTest {
    /**
     * Set by open() and read by leave(), so each test here opens the chat before it ends.
     */
    private ActivityController<RobotChatActivity> robot;

    /** Signed in, the assistant's chat opens by its route ("challenge/chat/robot"). */
    private RobotChatActivity open() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.openChatRobot(host);
        // The controller from setup() is kept, so later steps can pause, stop and destroy this
        // same instance.
        robot = Robolectric.buildActivity(RobotChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return robot.get();
    }

    /** A chat left open would keep claiming the system pushes of the tests after it. */
    @After
    public void leave() {
        // A chat a test has already destroyed is left as it is.
        if (!robot.get().isDestroyed()) {
            robot.pause().stop().destroy();
        }
    }

    @Test
    public void aSwipeLinkAsksForTheGenderFirst() {
        RobotChatActivity chat = open();

        // True means the chat handles the swipe link itself, and the latest dialog should then be
        // the gender prompt.
        assertTrue(chat.interceptPageJump("swipe"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof GenderConfirmDialog);
        // Closing the prompt must dismiss it without finishing the chat.
        ask.findViewById(R.id.iv_close).performClick();
        // Signing out before the assertions lets it run even when they fail.
        UserManager.getInstance().logout(chat);
        assertFalse(ask.isShowing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aSystemUserAnswerWithoutDataKeepsThePlaceholder() throws Exception {
        MockWebServer server = new MockWebServer();
        // Any /sys/ request gets a code 200 reply with no data field.
        server.setDispatcher(ServerReplies.answering("/sys/", "{\"code\":200}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            RobotChatActivity chat = open();
            // The looper clock moves 100 ms a round, so delayed posts run while waiting for the
            // server to see its first request.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> server.getRequestCount() > 0);
            // About half a second more of looper rounds lets the reply reach the main thread
            // before the title is read.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView title = chat.findViewById(R.id.tv_title_bar_center);
            UserManager.getInstance().logout(chat);
            // A reply without data leaves the title at the app name.
            assertEquals(chat.getString(R.string.app_name), title.getText().toString());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void aSystemPushAfterTheChatIsLeftIsNotified() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(ServerReplies.answering("/sys/", "{\"code\":200,\"data\":{\"uid\":\"s\",\"userName\":\"Sweetie\"}}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            TextView title = open().findViewById(R.id.tv_title_bar_center);
            // The system user's answer sets the title.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> "Sweetie".contentEquals(title.getText()));
            // Checked again because runUntil gives up quietly when the title never changes.
            assertEquals("Sweetie", title.getText().toString());
            // Destroyed here so the push below arrives with the chat closed; leave() then skips
            // it.
            robot.pause().stop().destroy();

            Bundle fcm = new Bundle();
            // A system push: sender systemUser, type 1002, and a body that is a JSON object with a
            // title and a desc.
            fcm.putString("msgType", "1002");
            fcm.putString("msgId", "m-left");
            fcm.putString("fromId", "systemUser");
            fcm.putString("toUid", "u1");
            fcm.putString("msg", "{\"title\":\"News\",\"desc\":\"Party\"}");
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
            // Idles the looper so any work the service posts to the main thread has run before
            // notifications are counted.
            shadowOf(Looper.getMainLooper()).idle();

            // Signing out before the assertion lets it run even when it fails.
            UserManager.getInstance().logout(robot.get());
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The single push must have produced exactly one notification.
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
