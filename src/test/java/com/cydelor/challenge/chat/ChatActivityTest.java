/*
 * Drives the one-to-one chat screen under Robolectric against a MockWebServer that answers the
 * peer's status lookup. Each test signs u1 in through the UserManager singleton, opens the chat
 * with u2 through ActivityNavigator, and waits until u2 is stored as a friend before checking the
 * history, input bar, emoji panel, voice call guide, copy menu, send error or paste. The API base
 * URL is set through a static call, so tearDown clears it and stops the server after each test.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.im.emoji.EmotionEditFragment;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.widget.ChatActionPopup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import com.cydelor.challenge.voice.VoiceChatFragment;
import com.cydelor.challenge.widget.dialog.LongClickVoiceCallDialog;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

/**
 * A chat opened the way the gift screen opens one: the screen stays open on the peer and its
 * input bar is the emoji input fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server, and
     * signIn sets its dispatcher.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Cleared before the shutdown, so no later test reaches a stopped server through the
        // shared base URL.
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    private ChatActivity openChat() throws Exception {
        return openChat(false);
    }

    private void signIn() {
        // Only paths containing /status/u2/ get the peer's record; anything else the chat asks for
        // gets a 404 from the dispatcher.
        server.setDispatcher(ServerReplies.answering("/status/u2/", "{\"code\":200,\"data\":{\"uid\":\"u2\",\"userName\":\"Bea\",\"friendState\":0}}"));
        // Set before any screen opens, so the status request for u2 lands on this server.
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.userName = "Ann";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
    }

    /** The peer is one the server knows: a stranger the app has not stored yet is asked for there. */
    private ChatActivity openChat(boolean voiceMatch) throws Exception {
        signIn();
        // Robolectric does not launch what an activity starts, so a bare activity is the caller
        // and the intent ActivityNavigator builds is taken from its shadow and used to build the
        // chat.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = "u2";
        info.userName = "Bea";
        info.isVoiceCallMatch = voiceMatch;
        // A voice match carries a room id; a plain chat has none.
        info.roomId = voiceMatch ? "r1" : null;
        ActivityNavigator.startActivity(host, ChatActivity.class, info);
        Intent intent = shadowOf(host).getNextStartedActivity();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Waits, with the looper clock not advanced, until u2's status answer has been stored as a
        // friend. runUntil gives up quietly after its 500 rounds, so a missing answer surfaces
        // later as a failed assertion.
        ServerReplies.runUntil(Duration.ZERO, () -> UserManager.getInstance().getFriend("u2") != null);
        return chat;
    }

    private static boolean shows(ChatActivity chat, String text) {
        // A fresh measure and layout at a fixed 1080 by 1920 makes the list bind rows for items
        // added since its last pass; only bound children are searched.
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_message);
            // Rows without a tv_message view are skipped.
            if (t != null && text.equals(t.getText().toString())) return true;
        }
        return false;
    }

    /** A chat message the messaging service receives is saved, and the chat shows it from its history when it opens. */
    @Test
    public void aMessagePushedWhileTheChatIsClosedIsShownWhenItOpens() throws Exception {
        // signIn comes first so the message addressed to u1 arrives while u1 is the current user.
        signIn();
        Bundle data = new Bundle();
        // Type 1 is the text type, the same msgType that sendHi below gives its text.
        data.putString("msgType", "1");
        data.putString("msg", "see you at noon");
        data.putString("fromId", "u2");
        data.putString("toUid", "u1");
        data.putString("msgId", "m-push-1");
        data.putString("time", String.valueOf(System.currentTimeMillis()));
        // The service is created but not started, and onMessageReceived is called directly with a
        // RemoteMessage built from the bundle.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Waits until the history store holds a last message between u1 and u2, so the chat can
        // load it when it opens.
        ServerReplies.runUntil(Duration.ZERO, () -> MessageHistoryUtil.getLastMessage("u1", "u2") != null);

        ChatActivity chat = openChat();
        // shows lays the list out again each round, so rows the chat loads from history after
        // opening get bound.
        ServerReplies.runUntil(Duration.ZERO, () -> shows(chat, "see you at noon"));
        assertTrue(shows(chat, "see you at noon"));
    }

    @Test
    public void openedChatHoldsTheInputBar() throws Exception {
        ChatActivity chat = openChat();
        assertFalse(chat.isFinishing());
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.fl_edit_input) instanceof EmotionEditFragment);
        // A positive height shows the list was given room in the layout pass that setup() ran.
        assertTrue(chat.findViewById(R.id.rv_message_list).getHeight() > 0);
    }

    /** The emoji button puts the emoji panel and its group bar in the keyboard's place. */
    @Test
    public void theEmojiButtonOpensTheEmojiPanel() throws Exception {
        ChatActivity chat = openChat();
        View panel = chat.findViewById(R.id.rl_expression_view);
        // The panel starts hidden, so the VISIBLE checks after the click come from the click.
        assertEquals(View.GONE, panel.getVisibility());
        chat.findViewById(R.id.iv_expression).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_emotion_group_container).getVisibility());
    }

    @Test
    public void theSwitchAnswerShowsTheVoiceCallGuideOnlyOnce() throws Exception {
        ChatActivity chat = openChat();
        // The looper is idled so any posted work that shows the guide has run before the latest
        // dialog is read.
        chat.setGiftEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        Object guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof LongClickVoiceCallDialog);
        chat.setGiftEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance as before means the second call opened no new dialog, since
        // ShadowDialog reports the latest one shown.
        assertTrue(guide == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVoiceMatchOpensStraightIntoTheCall() throws Exception {
        ChatActivity chat = openChat(true);
        // Opening as a voice match adds the voice chat fragment during setup, with no tap needed.
        assertTrue(chat.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VoiceChatFragment));
    }

    @Test
    public void aLongPressedTextCanBeCopied() throws Exception {
        ChatActivity chat = openChat();
        RecyclerView list = sendHi(chat, ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
        View bubble = null;
        // Keeps the last bound tv_message that accepts long presses.
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.tv_message);
            if (t != null && t.isLongClickable()) bubble = t;
        }
        bubble.performLongClick();
        // The menu is a PopupWindow, not a dialog, so it is looked up as the application shadow's
        // latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof ChatActionPopup && menu.isShowing());
        // The popup's action list never gets an on-screen layout here, so it gets its own 600 by
        // 600 pass before its first row can be clicked.
        RecyclerView actions = menu.getContentView().findViewById(R.id.rcv_popup);
        actions.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 600, 600);
        // The first action row is expected to copy: the clipboard must then hold exactly the
        // bubble's text and the menu must be closed.
        actions.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(menu.isShowing());
    }

    /** Sends the text "hi" from u1 to u2 in this state and lays out the message list. */
    private static RecyclerView sendHi(ChatActivity chat, int state) {
        // The state given to the constructor decides how the bubble is drawn; the tests use
        // send-success and send-fail.
        ChatMessageModel text = new ChatMessageModel(state);
        text.msgType = 1;
        text.fromUid = "u1";
        text.toUid = "u2";
        text.body = "hi";
        text.hasSensitiveWords = 0;
        chat.sendMessage(text, false, false);
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** A text that could not be sent tells why under the bubble. */
    @Test
    public void aFailedTextShowsItsSendError() throws Exception {
        ChatActivity chat = openChat();
        RecyclerView list = sendHi(chat, ChatMessageModel.MESSAGE_TYPE_SEND_FAIL);
        TextView fail = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_message);
            // The failure label is taken from the same row as the "hi" bubble, so a label on
            // another row cannot pass the check.
            if (t != null && "hi".contentEquals(t.getText())) fail = list.getChildAt(i).findViewById(R.id.tv_fail);
        }
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(chat.getString(R.string.toast_network_error_and_retry), fail.getText().toString());
    }

    /** Pasting over selected words puts the clip in their place. */
    @Test
    public void aPasteReplacesTheSelectedWords() throws Exception {
        ChatActivity chat = openChat();
        EditText input = chat.findViewById(R.id.et_input_text);
        input.setText("see you at noon");
        // Indexes 11 to 15 select "noon" in "see you at noon" (15 characters), so a paste over
        // that span gives "see you at six".
        input.setSelection(11, 15);
        ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "six"));
        // Runs the same paste action the text context menu offers, which reads the primary clip.
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("see you at six", input.getText().toString());
    }
}
