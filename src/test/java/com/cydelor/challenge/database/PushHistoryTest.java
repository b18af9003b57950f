/*
 * Robolectric tests of two stores the push handling uses. NotifyHistoryUtil records message ids,
 * so a repeat is reported as already seen until a time-based cleanup drops it.
 * VoiceCallsInviteTable keeps one invite per room. Both use a DBHelper database that is connected
 * before each test.
 */
package com.cydelor.challenge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.database.DBHelper;
import com.cydelor.challenge.database.NotifyHistoryUtil;
import com.cydelor.challenge.database.VoiceCallsInviteTable;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the push handler rests on: a message seen once is not handled twice (until it ages out),
 * and a voice call invitation is kept per room until it is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryTest {

    @Before
    public void connect() {
        // Runs before every test, so each table call finds a connected database. Both tests share
        // the same file name.
        DBHelper.getInstance().connectDB(RuntimeEnvironment.getApplication(), "challenge-test.db");
    }

    /**
     * saveOrDeleteMessageHistory reports through a callback, and the first value it passes is
     * taken as the answer: true means the message is new. Reading index 0 right away relies on the
     * callback having run before the call returns.
     */
    private static boolean handle(ChatMessageModel message) {
        List<Boolean> result = new ArrayList<>();
        NotifyHistoryUtil.saveOrDeleteMessageHistory(message, result::add);
        return result.get(0);
    }

    @Test
    public void repeatedMessageIsDroppedUntilItAgesOut() {
        ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
        message.msgId = "m1";
        message.fromUid = "f";
        message.toUid = "me";
        message.sendTime = 1000;

        // The first sighting is new, and the identical message straight after is a repeat.
        assertTrue(handle(message));
        assertFalse(handle(message));

        // A cutoff of 999 is below the sendTime of 1000, so the record stays and the message is
        // still a repeat. A cutoff of 1001 is above it, so the record is removed and the message
        // counts as new again.
        NotifyHistoryUtil.removeMessageListByTime("me", 999);
        assertFalse(handle(message));
        NotifyHistoryUtil.removeMessageListByTime("me", 1001);
        assertTrue(handle(message));
    }

    @Test
    public void voiceInviteIsKeptPerRoomUntilRemoved() {
        VoiceCallsInviteInfo info = new VoiceCallsInviteInfo();
        info.userId = "me";
        info.friendId = "f";
        info.roomId = "r1";
        info.state = 1;
        info.inviteTime = 50;
        // Two saves for the same room are expected to leave a single row, holding the later state
        // of 2.
        VoiceCallsInviteTable.saveOrUpdate("me", "f", info);
        info.state = 2;
        VoiceCallsInviteTable.saveOrUpdate("me", "f", info);

        List<VoiceCallsInviteInfo> list = VoiceCallsInviteTable.getList("me", "f");
        assertEquals(1, list.size());
        assertEquals("r1", list.get(0).roomId);
        assertEquals(2, list.get(0).state);

        // Removal is by pair and roomId; with the only room gone the list is empty.
        VoiceCallsInviteTable.remove("me", "f", "r1");
        assertTrue(VoiceCallsInviteTable.getList("me", "f").isEmpty());
    }
}
