/*
 * Bridges push payloads and the local chat store: it turns a Firebase data map into a
 * FireBaseMessage, converts between FireBaseMessage and ChatMessageModel, and reads or writes
 * message history, game invites and voice call invites. Most writes run off the calling thread, on
 * a fresh Thread or through ResourceUtils.runOnWorkThread, and return nothing, so callers cannot
 * wait for them. Message saves, updates and deletes touch two stores in turn, the full history
 * first and then the latest-message record. Loads that report back post to the main thread before
 * calling back, except the voice call ones, which run wholly on the caller's thread.
 */
package com.cydelor.challenge.push.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.database.GameInviteTable;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.database.VoiceCallsInviteTable;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chat Message Helper
 */
public class ChatMessageHelper {

    /**
     * Parsing ResultModel Of Service Side
     *
     * @param msg RemoteMessage
     * @return FireBaseMessage
     */
    public static FireBaseMessage parseRemoteMessage(RemoteMessage msg) {
        // A missing message and an empty data map both give null rather than an empty message, so
        // callers must check for null.
        if (msg == null || CollectionUtils.isEmpty(msg.getData())) {
            return null;
        }
        Map<String, String> data = msg.getData();
        // Each field below is set only when its key is present and non-empty. Absent keys leave
        // the value set by this constructor.
        FireBaseMessage message = new FireBaseMessage(0);
        // msgType has no catch around it, so a non-numeric value throws NumberFormatException out
        // of this method, unlike the time field below.
        if (!StringUtils.isEmpty(data.get("msgType")))
            message.msgType = Integer.parseInt(data.get("msgType"));

        if (!StringUtils.isEmpty(data.get("msg")))
            message.body = URLDecoder.decode(data.get("msg"));

        if (!StringUtils.isEmpty(data.get("time"))) {
            try {
                // The payload time is divided by 1000, so "12345000" becomes 12345. The result is
                // in the same unit as NetworkTime.currentTimeMillis() / 1000 in the fallback.
                message.createTime = Long.parseLong(data.get("time")) / 1000;
            } catch (NumberFormatException e) {
                // An unparseable time falls back to the current network time instead of failing
                // the whole message.
                message.createTime = NetworkTime.currentTimeMillis() / 1000;
            }
        }
        if (!StringUtils.isEmpty(data.get("fromId")))
            message.fromUid = data.get("fromId");

        if (!StringUtils.isEmpty(data.get("toUid")))
            message.toUid = data.get("toUid");

        if (!StringUtils.isEmpty(data.get("msgId")))
            message.msgId = data.get("msgId");

        return message;
    }

    /**
     * Parsing Time From Message ID
     */
    public static long parseMessageTime(String msgId) {
        // The time is the third dash-separated segment of the id. For "a-b-42" the result is 42. A
        // null msgId throws NullPointerException here.
        String[] array = msgId.split("-");
        // Long.MIN_VALUE is the "no time" result. Callers get it when there are fewer than three
        // segments, as in "a-b", or when the third segment is not a number, as in "a-b-x".
        long messageTime = Long.MIN_VALUE;
        if (array.length >= 3) {
            try {
                messageTime = Long.parseLong(array[2]);
            } catch (NumberFormatException ignore) {
            }
        }
        return messageTime;
    }

    /**
     * Update Old Message Information by Time
     */
    public static void updateMessageByTime(final String uid, final String toUid, final ChatMessageModel oldMessage,
                                           final ChatMessageModel newMessage) {
        // With either model missing there is nothing to write, so no thread is started.
        if (oldMessage == null
                || newMessage == null) {
            return;
        }
        LogUtils.debug("LanrovoMessage", "update message old :" + oldMessage);
        LogUtils.debug("LanrovoMessage", "update message new :" + newMessage);

        // Each call starts its own thread, so writes from separate calls have no guaranteed order
        // between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The old message is located by its time in the full history. The latest-message
                // record is then refreshed with the new model so the conversation list shows it.
                MessageHistoryUtil.updateMessageHistoryByTime(uid, toUid, oldMessage, newMessage);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, newMessage);
            }
        }).start();
    }

    /**
     * Update Old Information by ID
     */
    public static void updateMessageById(final String uid, final String toUid, final ChatMessageModel oldMessage,
                                         final ChatMessageModel newMessage) {
        if (oldMessage == null
                || newMessage == null) {
            return;
        }
        LogUtils.debug("LanrovoMessage", "update message old :" + oldMessage);
        LogUtils.debug("LanrovoMessage", "update message new :" + newMessage);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same two-store sequence as the time-based update, but the old row is matched by
                // id.
                MessageHistoryUtil.updateMessageHistoryById(uid, toUid, oldMessage, newMessage);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, newMessage);
            }
        }).start();
    }


    /**
     * Save Model
     */
    public static void saveMessage(final String uid, final String toUid, final ChatMessageModel message) {
        // Fire-and-forget: the caller gets no signal when both stores have been written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, message);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, message);
            }
        }).start();
    }


    /**
     * Save message
     *
     * @param uid      Current End User UID
     * @param toUid    UID of the other party
     * @param messages ModelList
     */
    public static void saveMessages(final String uid, final String toUid, final List<ChatMessageModel> messages) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list overloads of the same two history calls write the whole batch for one
                // conversation in a single thread.
                MessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, messages);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, toUid, messages);
            }
        }).start();
    }


    /**
     * Delete one message
     *
     * @param uid     Current End User UID
     * @param toUid   UID of the other party
     * @param message ModelMessage
     */
    public static void removeMessage(final String uid, final String toUid, final ChatMessageModel message) {
        // A null message would leave nothing to match, so the call is ignored.
        if (message == null) {
            return;
        }
        LogUtils.debug("LanrovoMessage", "remove message :" + message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The row is deleted from the full history first, then the same message is taken
                // out of the latest-message record.
                MessageHistoryUtil.deleteMessageHistoryById(uid, toUid, message);
                LatestMessageHistoryUtil.removeMessageHistory(uid, toUid, message);
            }
        }).start();
    }

    /**
     * Synchronize the latest messages of N people in the message list
     *
     * @param uid           UID
     * @param matchUserList MatchUser
     */
    public static void syncLatestMessages(final String uid, final List<MatchUser> matchUserList, final MessageListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. Only after this sync finishes is the callback
                // posted to the main looper.
                LatestMessageHistoryUtil.syncLatestMsgListHistory(uid, matchUserList);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The callback always receives null here. It only signals that syncing
                            // finished; callers must reload the list themselves.
                            callback.onMessageList(null);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * To clear the entire session record selected
     *
     * @param context Context
     * @param uid     Uid
     * @param toUid   ToUid
     */
    public static void clearConversation(Context context, final String uid, final String toUid) {
        // Any missing argument makes the call do nothing at all, including the time reset below.
        if (context == null
                || StringUtils.isEmpty(uid)
                || StringUtils.isEmpty(toUid)) {
            return;
        }
        // This reset runs synchronously on the caller's thread, before the background deletes
        // start.
        ChallengeConfig.clearMessageListTimes(context, uid, toUid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.removeMessageHistory(uid, toUid);
                LatestMessageHistoryUtil.removeMessageHistory(uid, toUid);
                // Game invites for the pair are cleared too; this call queues its own work-thread
                // task rather than running inside this thread.
                removeGameInvites(uid, toUid);
            }
        }).start();
    }


    /**
     * Load messages by time
     *
     * @param uid      Current End User UID
     * @param toUid    UID of the other party
     * @param callback Callback, may be null
     */
    public static void loadMessagesByTime(final String uid, final String toUid, final long time, final MessageListCallback callback) {
        // The query still runs when callback is null; its result is then dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows for the pair are selected through the given time value inside
                // MessageHistoryUtil.
                final List<ChatMessageModel> messageList = MessageHistoryUtil.getMessageListByTime(uid, toUid, time);
                if (callback != null) {
                    ResourceUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessageList(messageList);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Load message history up to N record
     *
     * @param context  Context
     * @param uid      Current login user
     * @param toUid    The toUId
     * @param limit    The quantity
     * @param callback Callback, must not be null
     */
    public static void loadMessageHistory(Context context, final String uid, final String toUid, final int limit, final MessageListCallback callback) {
        // Invalid input returns silently and the callback is never invoked, so a caller waiting on
        // it will not hear back.
        if (context == null
                || StringUtils.isEmpty(uid)
                || StringUtils.isEmpty(toUid)
                || callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("getMessageListHistory");
                final List<ChatMessageModel> messageList = MessageHistoryUtil.getMessageListHistory(uid, toUid, limit);
                // The result is handed to the callback on the main thread, which is where UI code
                // reading it expects it.
                ResourceUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessageList(messageList);
                    }
                });
            }
        }).start();
    }

    /**
     * Save Game Invites to Database
     */
    public static void saveGameInvite(final String uid, final String toUid, final GameInviteInfo gameInviteInfo) {
        // Game invite writes go through the shared work-thread helper rather than a raw Thread.
        ResourceUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                GameInviteTable.saveOrUpdate(uid, toUid, gameInviteInfo);
            }
        });
    }

    /**
     * Save Voice Call Invite to Database
     */
    public static void saveVoiceCallInvite(final String uid, final String toUid, final VoiceCallsInviteInfo voiceCallInviteInfo) {
        // Unlike the game invite, this write runs synchronously on the calling thread.
        VoiceCallsInviteTable.saveOrUpdate(uid, toUid, voiceCallInviteInfo);
    }

    /**
     * Load Game Invite
     */
    public static void loadGameInvite(final String uid, final String toUid, final GameInviteCallback callback) {
        ResourceUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Read on a work thread; both outcomes below are delivered on the main thread.
                final List<GameInviteInfo> gameInviteList = GameInviteTable.getList(uid, toUid);
                ResourceUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list reports null so the caller can clear any shown
                        // invite.
                        if (CollectionUtils.isEmpty(gameInviteList)) {
                            if (callback != null) {
                                callback.onGameInvite(null);
                            }
                            return;
                        }
                        if (callback != null) {
                            // Only the first invite in the list is reported, in the order
                            // GameInviteTable.getList returns them.
                            callback.onGameInvite(gameInviteList.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Load Voice Call Invite
     */
    public static void loadVoiceCallInvite(final String uid, final String toUid, final VoiceCallCallback callback) {
        // The table is read on the caller's thread, and the callback below also runs on that
        // thread.
        final List<VoiceCallsInviteInfo> voiceCallInviteList = VoiceCallsInviteTable.getList(uid, toUid);
        if (CollectionUtils.isEmpty(voiceCallInviteList)) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        if (callback != null) {
            callback.done(voiceCallInviteList.get(0));
        }
    }

    /**
     * Delete Game Invite
     */
    public static void removeGameInvites(final String uid, final String toUid) {
        // Removes every game invite for the pair; the overload below narrows it to one message id.
        ResourceUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                GameInviteTable.remove(uid, toUid);
            }
        });
    }

    /**
     * Delete Game Invite by Message ID
     */
    public static void removeGameInvite(final String uid, final String toUid, final String msgId) {
        ResourceUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                GameInviteTable.remove(uid, toUid, msgId);
            }
        });
    }

    /**
     * Delete Voice Call Invite by Message ID
     */
    public static void removeVoiceCallInvite(final String uid, final String toUid, final String msgId) {
        ResourceUtils.runOnWorkThread(new Runnable() {

            @Override
            public void run() {
                VoiceCallsInviteTable.remove(uid, toUid, msgId);
            }
        });
    }

    public static FireBaseMessage toFireBaseMessage(ChatMessageModel message) {
        // Only these seven fields are copied. sendTime becomes createTime, and the model's display
        // type is not carried over. A null message throws NullPointerException.
        FireBaseMessage fireBaseMessage = new FireBaseMessage();
        fireBaseMessage.msgId = message.msgId;
        fireBaseMessage.isRead = message.isRead;
        fireBaseMessage.fromUid = message.fromUid;
        fireBaseMessage.toUid = message.toUid;
        fireBaseMessage.createTime = message.sendTime;
        fireBaseMessage.body = message.body;
        fireBaseMessage.msgType = message.msgType;
        return fireBaseMessage;
    }

    public static ChatMessageModel toChatMessageModel(Context context, FireBaseMessage msg) {
        // The first guess at the display type is checked in order: introduction, then system
        // message, then sent by the current user, then incoming, which is unread when isRead is 0.
        // The branches below may replace it.
        int type;
        if (msg.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
            type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
        } else if (msg.isSystemMessage()) {
            type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
        } else if (msg.fromUid.equals(UserManager.getInstance().getCurrentUser().uid)) {
            type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
        } else {
            type = msg.isRead == 0 ? ChatMessageModel.MESSAGE_TYPE_UNREAD : ChatMessageModel.MESSAGE_TYPE_RECEIVE;
        }
        ChatMessageModel msgNew = new ChatMessageModel(type);
        msgNew.msgType = msg.msgType;
        msgNew.body = msg.body;
        msgNew.fromUid = msg.fromUid;
        msgNew.toUid = msg.toUid;
        msgNew.msgId = msg.msgId;
        msgNew.sendTime = msg.createTime;

        // Countdown notification without sender: take the sender uid from the JSON body
        if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
            // Only an empty or "0" sender is filled in. A body such as {"uid":123} sets fromUid to
            // "123". A body that is not JSON or has no uid leaves fromUid unchanged, since the
            // exception is swallowed.
            if (StringUtils.isEmpty(msgNew.fromUid) || "0".equals(msgNew.fromUid)) {
                if (!StringUtils.isEmpty(msgNew.body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msgNew.body);
                        msgNew.fromUid = Long.toString(jsonObject.getLong("uid"));
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The branch is chosen by msg.fromUid, not msgNew.fromUid, so a sender recovered from the
        // body above does not move a message into the current user's branch.
        if (msg.fromUid.equals(UserManager.getInstance().getCurrentUser().uid)) {
            msgNew.imageUrl = UserManager.getInstance().getCurrentUser().getHeadImageUrl(0);
            if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_LIKE) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                // The received body is replaced by a localized string, formatted with a code point
                // turned into text.
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_you_like_him), FormatUtils.codePointToString(0x1f60d));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_match), FormatUtils.codePointToString(0x1f495));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
                // When the current user sent the countdown it shows as an introduction, while the
                // incoming copy below shows as a notification. Both take the duration from
                // ChallengeConfig, formatted as hours.
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
                String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_countdown), time, FormatUtils.codePointToString(0x1f61c));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                msgNew.body = context.getString(R.string.sc_text_chat_unmatch);
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                // An introduction sent by the current user produces no model at all, so callers
                // must handle null.
                return null;
            } else {
                // Any other own message is shown as sent, with the current user's avatar.
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                msgNew.imageUrl = UserManager.getInstance().getCurrentUser().getHeadImageUrl(0);
            }
        } else {
            // The sender's avatar is used only when that uid is a known match user; otherwise
            // imageUrl keeps its default.
            if (UserManager.getInstance().getMatchUser(msg.fromUid) != null) {
                msgNew.imageUrl = UserManager.getInstance().getMatchUser(msg.fromUid).getHeadImageUrl();
            }
            if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_match), FormatUtils.codePointToString(0x1f495));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_LIKE) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_he_like_you), FormatUtils.codePointToString(0x1f60d));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_he_not_interested_you), FormatUtils.codePointToString(0x1f615));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                msgNew.body = String.format(context.getString(R.string.sc_text_wink_chat_countdown), time, FormatUtils.codePointToString(0x1f61c));
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                msgNew.body = context.getString(R.string.sc_text_chat_unmatch);
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED_END) {
                // This type only changes the display type; the received body is kept as it
                // arrived.
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
            } else if (msgNew.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
            } else {
                msgNew.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                // Plain incoming messages replace the avatar with the match user's headImg field
                // instead of getHeadImageUrl().
                if (UserManager.getInstance().getMatchUser(msgNew.fromUid) != null) {
                    msgNew.imageUrl = UserManager.getInstance().getMatchUser(msgNew.fromUid).headImg;
                }
            }
        }
        // Applied after both branches, whoever sent it, this case overrides any type and body
        // chosen above.
        if (msg.msgType == FireBaseMessage.MESSAGE_TYPE_GAME_KNIFE_MASTER) {
            msgNew.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
            msgNew.body = context.getString(R.string.sc_notify_game_different_versions);
        }
        return msgNew;
    }

    /**
     * Receives message lists on the main thread. The argument is null after syncLatestMessages.
     */
    public interface MessageListCallback {
        void onMessageList(List<ChatMessageModel> messageModels);
    }

    /**
     * Receives the first stored game invite for a pair, or null when there is none.
     */
    public interface GameInviteCallback {
        void onGameInvite(GameInviteInfo gameInviteInfo);
    }

    /**
     * Receives the first stored voice call invite or null, on the thread that called
     * loadVoiceCallInvite.
     */
    public interface VoiceCallCallback {
        void done(VoiceCallsInviteInfo voiceCallsInviteInfo);
    }
}
