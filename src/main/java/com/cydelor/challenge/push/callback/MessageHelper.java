/*
 * Bridges push payloads and on-device chat storage. parseRemoteMessage turns a Firebase data map
 * into a FireBaseMessage, and toChatMessageModel turns such a message into a display-ready
 * ChatMessageModel. The save, update, delete and load methods run their database work away from
 * the calling thread. Each message write touches the full history through MessageHistoryUtil first
 * and then the conversation's latest entry through LatestMessageHistoryUtil, in that order inside
 * one task. Loads hand their result to a callback on the main thread, except loadVoiceInvite,
 * which calls back on the caller's thread. Methods that start a new Thread each run independently,
 * so two such writes issued one after the other are not ordered.
 */
package com.cydelor.challenge.push.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.GameInviteTable;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.database.VoiceCallsInviteTable;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息帮助类
 */
public class MessageHelper {

    /**
     * 消息列表更新器
     */
    public interface MessageListCallback {
        /**
         * 消息列表更新回调
         *
         * @param ids        消息列表
         * @param refreshAll 是否全部刷新
         */
        void onMessagesLoaded(List<ChatMessageModel> ids, boolean refreshAll);
    }

    /**
     * 游戏邀请监听器
     */
    public interface GameInviteCallback {
        /**
         * 游戏邀请加载回调
         *
         * @param message 消息
         */
        void onGameInviteLoaded(GameInviteInfo message);
    }

    /**
     * 语音邀请监听器
     */
    public interface VoiceInviteCallback {
        /**
         * 语音加载完成
         *
         * @param message 语音邀请
         */
        void done(VoiceCallsInviteInfo message);
    }


    /**
     * 解析 RemoteMessage 数据
     *
     * @param message 消息
     * @return 消息
     */
    public static FireBaseMessage parseRemoteMessage(RemoteMessage message) {
        // Returns null for a missing message or an empty data map. Otherwise, any field whose key
        // is absent or empty keeps the value the constructor gave it.
        if (message == null || CollectionUtils.isEmpty(message.getData())) {
            return null;
        }
        Map<String, String> data = message.getData();
        FireBaseMessage redMsg = new FireBaseMessage(0);
        if (!StringUtils.isEmpty(data.get("msgType"))) {
            // msgType must be numeric text; a non-numeric value throws NumberFormatException out
            // of this method.
            redMsg.msgType = Integer.parseInt(data.get("msgType"));
        }
        if (!StringUtils.isEmpty(data.get("msg"))) {
            try {
                // The body arrives URL-encoded: "hi%20there" and "hi+there" both decode to "hi
                // there". If decoding fails, the body is left as constructed.
                redMsg.body = URLDecoder.decode(data.get("msg"), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(data.get("time"))) {
            String timestamp = data.get("time");
            try {
                // The payload time is in milliseconds and is stored in seconds, so "1234567"
                // becomes 1234. A non-numeric time falls back to the network clock, while a
                // missing one leaves createTime as constructed.
                redMsg.createTime = Long.parseLong(timestamp) / 1000;
            } catch (NumberFormatException e) {
                redMsg.createTime = NetworkTime.currentTimeMillis() / 1000;
            }
        }
        if (!StringUtils.isEmpty(data.get("fromId"))) {
            redMsg.fromUid = data.get("fromId");
        }
        if (!StringUtils.isEmpty(data.get("toUid"))) {
            redMsg.toUid = data.get("toUid");
        }
        if (!StringUtils.isEmpty(data.get("msgId"))) {
            redMsg.msgId =  data.get("msgId");
        }
        return redMsg;
    }

    /**
     * 更新消息
     */
    public static void updateMessageByTime(final String fromUid, final String toUid,
                                           final ChatMessageModel oldModel, final ChatMessageModel newModel) {
        if (oldModel == null || newModel == null) {
            return;
        }
        LogUtils.logDebug("LanrovoMessage", "update message old :" + oldModel.toString());
        LogUtils.logDebug("LanrovoMessage", "update message new :" + newModel.toString());
        // Both writes run on a fresh thread, so the caller returns before they finish. newModel,
        // not oldModel, becomes the conversation's latest entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.updateMessageHistoryByTime(fromUid, toUid, oldModel, newModel);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, newModel);
            }
        }).start();
    }

    /**
     * 保存消息
     *
     * @param message 消息
     */
    public static void saveMessage(final String fromUid, final String toUid, final ChatMessageModel message) {
        // Writes the same message to both stores on a new thread. Nothing reports completion, so a
        // load issued right after may not see the message yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, message);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, message);
            }
        }).start();
    }

    /**
     * Removes one voice invite on DisplayUtils' background runner; no completion is reported.
     */
    public static void removeVoiceInvite(final String fromUid, final String toUid, final String messageId) {
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                VoiceCallsInviteTable.remove(fromUid, toUid, messageId);
            }
        });
    }

    /**
     * 取 id 中以 "-" 分隔的第三段作为时间戳，无法解析时返回 Long.MIN_VALUE
     */
    public static long parseTimestampFromId(String id) {
        // id must not be null. "a-b-1700-x" gives 1700. "a-b-" splits into two parts because split
        // drops trailing empty strings, so it gives Long.MIN_VALUE, and so does "a-b-xyz".
        // Long.MIN_VALUE sorts before every real timestamp.
        String[] parts = id.split("-");
        if (parts.length < 3) {
            return Long.MIN_VALUE;
        }
        try {
            return Long.parseLong(parts[2]);
        } catch (NumberFormatException ex) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * 更新消息
     */
    public static void updateMessageById(final String fromUid, final String toUid,
                                         final ChatMessageModel oldModel, final ChatMessageModel newModel) {
        if (oldModel == null || newModel == null) {
            return;
        }
        LogUtils.logDebug("LanrovoMessage", "update message old :" + oldModel.toString());
        LogUtils.logDebug("LanrovoMessage", "update message new :" + newModel.toString());
        // Same flow as updateMessageByTime, except that it calls the by-id history update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.updateMessageHistoryById(fromUid, toUid, oldModel, newModel);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, newModel);
            }
        }).start();
    }

    /**
     * 保存消息列表
     *
     * @param list    消息列表
     */
    public static void saveMessages(final String fromUid, final String toUid, final List<ChatMessageModel> list) {
        // The whole list goes to each store in one call per store, history first. The list is
        // passed on without any checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, list);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(fromUid, toUid, list);
            }
        }).start();
    }

    /**
     * 删除消息
     *
     * @param message 消息
     */
    public static void deleteMessage(final String fromUid, final String toUid, final ChatMessageModel message) {
        if (message == null) {
            return;
        }
        LogUtils.logDebug("LanrovoMessage", "remove message :" + message.toString());
        // The history row and the latest-message entry are removed on a new thread, history first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.deleteMessageHistoryById(fromUid, toUid, message);
                LatestMessageHistoryUtil.removeMessageHistory(fromUid, toUid, message);
            }
        }).start();
    }

    /**
     * 同步最新消息
     *
     * @param list     匹配用户列表
     * @param callback 消息同步回调
     */
    public static void syncLatestMessages(final String fromUid, final List<MatchUser> list, final MessageListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The latest-message store is reconciled with the given match list off the main
                // thread. Afterwards the callback gets a null list with refreshAll false, so it
                // must reload rather than read the list.
                LatestMessageHistoryUtil.syncLatestMsgListHistory(fromUid, list);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onMessagesLoaded(null, false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 移除会话
     */
    public static void removeConversation(Context context, final String fromUid, final String toUid) {
        if (context == null || StringUtils.isEmpty(fromUid) || StringUtils.isEmpty(toUid)) {
            return;
        }
        // The stored list times are cleared on the calling thread before any table is touched. The
        // table deletions then run on a new thread, and removeGameInvites schedules yet another
        // background task from there.
        ChallengeConfig.clearMessageListTimes(context, fromUid, toUid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.removeMessageHistory(fromUid, toUid);
                LatestMessageHistoryUtil.removeMessageHistory(fromUid, toUid);

                //删除游戏邀请表中所有数据
                removeGameInvites(fromUid, toUid);
            }
        }).start();
    }

    /**
     * 通过时间加载消息
     *
     * @param time    时间戳
     */
    public static void loadMessagesByTime(final String fromUid, final String toUid, final long time,
                                          final MessageListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There are no input checks here, and with a null callback the query still runs
                // and its result is dropped.
                final List<ChatMessageModel> array = MessageHistoryUtil.getMessageListByTime(
                        fromUid, toUid, time);

                if (callback != null) {
                    DisplayUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessagesLoaded(array, false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 加载历史消息
     *
     * @param count    消息条数
     * @param callback 消息同步回调
     */
    public static void loadMessageHistory(Context context, final String fromUid, final String toUid, final int count,
                                          final MessageListCallback callback) {
        // Returns without calling back when any argument is missing, so a caller waiting on the
        // callback gets nothing in that case.
        if (context == null || StringUtils.isEmpty(fromUid)
                || StringUtils.isEmpty(toUid) || callback == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.startTimer("getMessageListHistory");
                // count is passed straight to the history query, and the list reaches the callback
                // on the main thread with refreshAll false.
                final List<ChatMessageModel> array = MessageHistoryUtil.getMessageListHistory(fromUid, toUid, count);

                DisplayUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessagesLoaded(array, false);
                    }
                });
            }
        }).start();
    }

    /**
     * 保存游戏邀请
     *
     * @param info    邀请Info
     */
    public static void saveGameInvite(final String fromUid, final String toUid, final GameInviteInfo info) {
        // Runs on DisplayUtils' background runner rather than on a new thread; no completion is
        // reported.
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                GameInviteTable.saveOrUpdate(fromUid, toUid, info);
            }
        });
    }

    public static void saveVoiceInvite(final String fromUid, final String toUid,
                                       final VoiceCallsInviteInfo info) {
        // Runs on the calling thread, unlike saveGameInvite, so the write has finished when this
        // method returns.
        VoiceCallsInviteTable.saveOrUpdate(fromUid, toUid, info);
    }

    /**
     * 获取游戏邀请
     *
     * @param callback 游戏邀请回调
     */
    public static void loadGameInvite(final String fromUid, final String toUid, final GameInviteCallback callback) {
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Only the first invite in the list is delivered, and an empty or null list
                // delivers null. A non-null callback always runs on the main thread.
                final List<GameInviteInfo> array = GameInviteTable.getList(fromUid, toUid);
                DisplayUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtils.isEmpty(array)) {
                            if (callback != null) {
                                callback.onGameInviteLoaded(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onGameInviteLoaded(array.get(0));
                            }
                        }
                    }
                });
            }
        });
    }

    public static void loadVoiceInvite(final String fromUid, final String toUid, final VoiceInviteCallback callback) {
        // Queries on the calling thread, so the callback fires before this method returns, with
        // the first invite or null.
        List<VoiceCallsInviteInfo> array = VoiceCallsInviteTable.getList(fromUid, toUid);
        if (CollectionUtils.isEmpty(array)) {
            if (callback != null) {
                callback.done(null);
            }
        } else {
            if (callback != null) {
                callback.done(array.get(0));
            }
        }
    }

    /**
     * 删除历史游戏邀请
     */
    public static void removeGameInvites(final String fromUid, final String toUid) {
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Removes every game invite between the two uids, whereas removeGameInvite below
                // removes only the one with msgId.
                GameInviteTable.remove(fromUid, toUid);
            }
        });
    }

    /**
     * 删除游戏邀请
     *
     * @param msgId   消息id
     */
    public static void removeGameInvite(final String fromUid, final String toUid, final String msgId) {
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                GameInviteTable.remove(fromUid, toUid, msgId);
            }
        });
    }

    /**
     * IM Message 转成 FireBase Message
     */
    public static FireBaseMessage toFireBaseMessage(ChatMessageModel model) {
        // model must not be null. sendTime is copied unchanged into createTime.
        FireBaseMessage fireBaseMessage = new FireBaseMessage();
        fireBaseMessage.msgId = model.msgId;
        fireBaseMessage.isRead = model.isRead;
        fireBaseMessage.fromUid = model.fromUid;
        fireBaseMessage.toUid = model.toUid;
        fireBaseMessage.createTime = model.sendTime;
        fireBaseMessage.body = model.body;
        fireBaseMessage.msgType = model.msgType;
        return fireBaseMessage;
    }

    /**
     * firebase Message  转成 IM Message
     */
    public static ChatMessageModel toChatMessageModel(Context context, FireBaseMessage redTouchMessage) {
        // Returns null when there is no message or no current user. redTouchMessage.fromUid must
        // be non-null for every type, since it is compared with the own uid further down.
        if (redTouchMessage == null || UserManager.getInstance().getCurrentUser() == null) {
            return null;
        }

        String selfUid = "";
        if (UserManager.getInstance().getCurrentUser() != null) {
            selfUid = UserManager.getInstance().getCurrentUser().uid;
        }

        int type;

        // This first type is provisional: the branches below assign model.type again according to
        // msgType and sender.
        if (redTouchMessage.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
            type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
        } else if (redTouchMessage.isSystemMessage()) {
            type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
            if (redTouchMessage.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC
                    || redTouchMessage.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_NORMAL) {
                // Topic and normal pushes are rewritten as coming from "systemUser" to the current
                // user. This changes the passed message itself and normally sends it down the
                // other-sender branch below.
                redTouchMessage.fromUid = "systemUser";
                redTouchMessage.toUid = UserManager.getInstance().getCurrentUser().uid;
            }
        } else {
            if (redTouchMessage.fromUid.equals(selfUid)) {
                type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
            } else {
                // An isRead of 0 means unread; any other value marks the message as received.
                type = redTouchMessage.isRead == 0 ? ChatMessageModel.MESSAGE_TYPE_UNREAD : ChatMessageModel.MESSAGE_TYPE_RECEIVE;
            }
        }

        ChatMessageModel model = new ChatMessageModel(type);
        model.msgType = redTouchMessage.msgType;
        model.body = redTouchMessage.body;
        model.hasSensitiveWords = redTouchMessage.hasSensitiveWords;
        model.fromUid = redTouchMessage.fromUid;
        model.toUid = redTouchMessage.toUid;
        model.msgId = redTouchMessage.msgId;
        model.sendTime = redTouchMessage.createTime;

        // fromUid 为空或为 0 时，从 body 中的 uid 重新赋值
        if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING
                && (StringUtils.isEmpty(model.fromUid) || "0".equals(model.fromUid))) {
            if (!StringUtils.isEmpty(model.body)) {
                try {
                    // Example: body {"uid":42} gives fromUid "42". A body that is not JSON, or
                    // that has no uid, is ignored and fromUid stays as it was.
                    JSONObject jsonObject = new JSONObject(model.body);
                    long uid = jsonObject.getLong("uid");
                    model.fromUid = Long.toString(uid);
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // This test still uses redTouchMessage.fromUid, so a sender filled in from the body above
        // does not change which branch is taken.
        if (redTouchMessage.fromUid.equals(selfUid)) {
            if (UserManager.getInstance().getCurrentUser() != null) {
                model.imageUrl = UserManager.getInstance().getCurrentUser().headImg;
            }
            // For own messages, likes, matches and unmatches become notices, a dating message
            // becomes an introduction with a countdown, and plain messages count as sent.
            if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_LIKE) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String fire = FormatUtils.codePointToString(0x1F60D);
                String message = context.getString(R.string.sc_text_wink_chat_you_like_him);
                // The resource text must have a placeholder for each argument it uses.
                // String.format throws if the text asks for more arguments than are given, while
                // extra arguments are ignored.
                model.body = String.format(message, fire);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String content = context.getString(R.string.sc_text_wink_chat_match);
                String fire = FormatUtils.codePointToString(0x1F495);
                model.body = String.format(content, fire);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
                model.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
                int secondsFor3Days = ChallengeConfig.getSecondsForDatingActivity(context);
                String countDownTime;
                countDownTime = FormatUtils.formatSecondsAsHours(secondsFor3Days);
                String content = context.getString(R.string.sc_text_wink_chat_countdown);
                String p = FormatUtils.codePointToString(0x1F61C);
                // The countdown is ChallengeConfig's seconds for the dating activity formatted as
                // hours, and it fills the first placeholder, before the character.
                model.body = String.format(content, countDownTime, p);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;

                int secondsFor3Days = ChallengeConfig.getSecondsForDatingActivity(context);
                String countDownTime = FormatUtils.formatSecondsAsHours(secondsFor3Days);
                model.body = context.getString(R.string.sc_text_chat_unmatch);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                return null; // 不添加到会话
            } else {
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
            }
        } else {
            // For another sender, the avatar comes from the cached friend entry, if there is one.
            if (UserManager.getInstance().getFriend(redTouchMessage.fromUid) != null) {
                model.imageUrl = UserManager.getInstance().getFriend(redTouchMessage.fromUid).getHeadImageUrl();
            }
            if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_LIKE) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String fire = FormatUtils.codePointToString(0x1F60D);
                String message = context.getString(R.string.sc_text_wink_chat_he_like_you);
                model.body = String.format(message, fire);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                String content = context.getString(R.string.sc_text_wink_chat_match);
                String fire = FormatUtils.codePointToString(0x1F495);
                model.body = String.format(content, fire);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                int secondsFor3Days = ChallengeConfig.getSecondsForDatingActivity(context);
                String countDownTime;
                countDownTime = FormatUtils.formatSecondsAsHours(secondsFor3Days);
                String content = context.getString(R.string.sc_text_wink_chat_he_not_interested_you);
                String p = FormatUtils.codePointToString(0x1F615);
                model.body = String.format(content, p);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
                // Unlike the own-side case, a dating message from someone else becomes a notice
                // rather than an introduction.
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                int secondsFor3Days = ChallengeConfig.getSecondsForDatingActivity(context);
                String countDownTime;
                countDownTime = FormatUtils.formatSecondsAsHours(secondsFor3Days);
                String content = context.getString(R.string.sc_text_wink_chat_countdown);
                String p = FormatUtils.codePointToString(0x1F61C);
                model.body = String.format(content, countDownTime, p);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH) {
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;

                int secondsFor3Days = ChallengeConfig.getSecondsForDatingActivity(context);
                String countDownTime = FormatUtils.formatSecondsAsHours(secondsFor3Days);
                model.body = context.getString(R.string.sc_text_chat_unmatch);
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED_END) {
                // MATCHED_END keeps the body received in the push.
                model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
            } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                model.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
            } else {
                // Any other type counts as a received chat message, and its avatar is read again
                // from the friend's headImg field.
                model.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                if (UserManager.getInstance().getFriend(model.fromUid) != null) {
                    model.imageUrl = UserManager.getInstance().getFriend(model.fromUid).headImg;
                }
            }

        }

        // Checked last, so this type becomes a notice with the version text whichever sender
        // branch ran.
        if (redTouchMessage.msgType == FireBaseMessage.MESSAGE_TYPE_GAME_KNIFE_MASTER) {
            model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
            model.body = context.getString(R.string.sc_notify_game_different_versions);
        }
        return model;
    }

}
