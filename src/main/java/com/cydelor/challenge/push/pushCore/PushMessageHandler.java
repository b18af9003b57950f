/*
 * Takes one incoming push message, either parsed from a Firebase Cloud Messaging delivery or
 * handed over already parsed from an MQTT channel, and routes it by msgType. The routed handlers
 * store it, pass it to the registered status listeners, or build a system notification from it. A
 * constructor first prunes and writes the notify history, and dispatch goes ahead only when that
 * write reports true. Dispatch is then posted through a Handler. Handlers on one instance share
 * the handled flag, which any listener returning true sets to suppress the notification, and the
 * notifyData map, which showNotification fills before a PushNotifier is built from it. The static
 * listener list is shared by every instance and also carries send-success and error callbacks,
 * next to static helpers for Firebase topic subscription.
 */
package com.cydelor.challenge.push.pushCore;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.MessageHistory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.database.NotifyHistoryUtil;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.match.MatchDialogActivity;
import com.cydelor.challenge.push.PushConfig;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.im.emoji.GameListAdapter;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.systemPush.PushMessageModel;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.RemoteConfigManager;
import com.cydelor.challenge.util.SensitiveWordFilter;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DateUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one message. All work starts from a constructor, and a caller never needs to
 * invoke anything else on it.
 */
public class PushMessageHandler {

    /**
     * The message being handled. It stays null on the FCM path when parsing fails. Handlers read
     * it throughout, and the chat path rewrites body and hasSensitiveWords in place.
     */
    private FireBaseMessage message;
    private Context context;
    /**
     * dispatchMessage resets this to false. It becomes true when a listener's onReceive returns
     * true or when a handler opens a dialog itself, and most handlers skip the system notification
     * when it is set. It is written both in listener loops and in asynchronous callbacks.
     */
    volatile boolean handled;
    /**
     * Only dispatchMessage assigns this, from the saved user info. It stays null if no user is
     * saved, and the handlers read it after dispatch.
     */
    String currentUid;
    /**
     * Payload for PushNotifier. It is filled by showNotification (notifyId, messageType, userUid,
     * messageId, title, description) or, for plain notify messages, by handleNotifyMessage. Each
     * instance starts with an empty map.
     */
    Map<String, String> notifyData = new HashMap<>();
    /**
     * Static, so every handler instance and the static notify helpers see the same listeners. A
     * CopyOnWriteArrayList lets the for-each loops below iterate over a snapshot while other code
     * adds or removes listeners, without a ConcurrentModificationException.
     */
    static volatile List<MessageStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read only by handlePushNotify to tag the tracking event. The FCM path sets it to false
     * before dispatch, and the MQTT path leaves or sets it to true.
     */
    boolean isFromMqtt = true;

    /**
     * Receives the outcome of subscribeTopic once the Firebase task completes.
     */
    public interface TopicCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * FCM entry point. It parses the RemoteMessage, records history, and posts dispatch only if
     * the history call reports true.
     */
    public PushMessageHandler(Context context, RemoteMessage remoteMessage) {
        LogUtils.logDebug("FireBaseMessage", "receive message from fcm");
        this.context = context;
        try {
            message = MessageHelper.parseRemoteMessage(remoteMessage);

            // A payload that cannot be parsed is not dispatched. Instead a "fcm_data_empty" event
            // records whichever delivery metadata is present, plus the saved uid, and the
            // constructor returns.
            if (message == null) {
                LogUtils.logDebug("FireBaseMessage", "onMessageReceived : data is nul");
                Map<String, String> map = new HashMap<>();
                if (remoteMessage.getMessageId() != null) {
                    map.put("messageId", remoteMessage.getMessageId());
                }
                if (remoteMessage.getFrom() != null) {
                    map.put("from", remoteMessage.getFrom());
                }
                if (remoteMessage.getMessageType() != null) {
                    map.put("messageType", remoteMessage.getMessageType());
                }
                if (remoteMessage.getCollapseKey() != null) {
                    map.put("collapseKey", remoteMessage.getCollapseKey());
                }
                UserBaseInfo userBaseInfo = UserManager.loadUserInfo(context);
                if (userBaseInfo != null) {
                    // An empty uid is reported as the literal text "null", so the key is always
                    // present once user info exists.
                    map.put("uid", StringUtils.isEmpty(userBaseInfo.uid) ? "null" : userBaseInfo.uid);
                }
                ChallengeLauncher.trackEventWithMap("fcm_data_empty", map);
                return;
            }
            LogUtils.logDebug("FireBaseMessage", "onMessageReceived : " + message.toString());

            // Drops history entries older than 14 days. The current time is divided by 1000 to get
            // seconds, and 14*24*60*60 is 1,209,600 seconds. For example, now = 1,700,000,000 s
            // gives a cutoff of 1,698,790,400.
            NotifyHistoryUtil.removeMessageListByTime(currentUid, NetworkTime.now() / 1000 - 14 * 24 * 60 * 60);
            // The result listener acts as the gate. true means the message was recorded and should
            // be processed. false means the history layer treats it as already done, and it is
            // only logged.
            NotifyHistoryUtil.saveOrDeleteMessageHistory(
                    MessageHelper.toChatMessageModel(context, message),
                    new NotifyHistoryUtil.ResultListener() {
                        @Override
                        public void onMessageListener(boolean res) {
                            if (res) {
                                // Set before the post so that handlePushNotify, running later,
                                // tags the event "from_FCM".
                                isFromMqtt = false;
                                // new Handler() binds to the Looper of the thread running this
                                // callback, and post runs the dispatch as a later message on that
                                // looper rather than inline.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchMessage();
                                        if (AssertUtils.isDebugEnabled()) {
                                            writeFcmLog(message);
                                        }
                                    }
                                });
                            } else {
                                LogUtils.logDebug("FireBaseMessage", "this message has done , discarded");
                            }
                        }
                    });


        } catch (ExceptionInInitializerError e) {
            // A failure in parsing, pruning or the history call is only printed. The message is
            // then never dispatched.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MQTT entry point. The message arrives already parsed. A null message is only logged, with no
     * tracking event, unlike the FCM path.
     */
    public PushMessageHandler(Context context, FireBaseMessage message) {
        this.context = context;
        LogUtils.logDebug("FireBaseMessage", "receive message from mqtt");
        if (message == null) {
            LogUtils.logDebug("FireBaseMessage", "onMessageReceived : data is nul");
            return;
        }
        try {
            // Assigned inside the try so that history recording and dispatch both work on this
            // same instance.
            this.message = message;
            LogUtils.logDebug("FireBaseMessage", "onMessageReceived : " + this.message.toString());

            NotifyHistoryUtil.removeMessageListByTime(currentUid, NetworkTime.now() / 1000 - 14 * 24 * 60 * 60);
            NotifyHistoryUtil.saveOrDeleteMessageHistory(
                    MessageHelper.toChatMessageModel(context, this.message),
                    new NotifyHistoryUtil.ResultListener() {
                        @Override
                        public void onMessageListener(boolean res) {
                            if (res) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On this path the debug log line is written before
                                        // dispatch, so it shows the body before any sensitive-word
                                        // masking.
                                        if (AssertUtils.isDebugEnabled()) {
                                            writeFcmLog(message);
                                        }
                                        // Marks the source for handlePushNotify's tracking
                                        // parameter.
                                        isFromMqtt = true;
                                        dispatchMessage();
                                    }
                                });
                            } else {
                                LogUtils.logDebug("FireBaseMessage", "this message has done , discarded");
                                // The discarded branch prunes history once more, with a cutoff
                                // computed from the current time.
                                NotifyHistoryUtil.removeMessageListByTime(currentUid, NetworkTime.now() / 1000 - 14 * 24 * 60 * 60);
                            }
                        }
                    });

        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dispatch message to different handler
     */
    private void dispatchMessage() {
        // Reloaded on every dispatch. If no user info is saved, currentUid keeps its previous
        // value and userBaseInfo is null, so every branch that checks toUid below does nothing.
        UserBaseInfo userBaseInfo = UserManager.loadUserInfo(context);
        if (userBaseInfo != null) {
            currentUid = userBaseInfo.uid;
        }
        // Cleared so that only listeners and handlers reached from this dispatch decide whether a
        // notification is suppressed.
        handled = false;
        // Chat messages pass through the sensitive-word filter first. The callback then decides
        // whether to store the message or handle it fully.
        if (message.isChatMessage()) {
            SensitiveWordFilter.replaceSensitiveWords(message.body, '*', 1, new SensitiveWordFilter.SensitiveWordCallback() {
                @Override
                public void onFiltered(String filterMessage) {
                    // The filter's output is compared with the original body to detect a change.
                    // Any difference replaces the body and sets the flag to 1; identical text sets
                    // it to 0.
                    if (!message.body.equals(filterMessage)) {
                        message.body = filterMessage;
                        message.hasSensitiveWords = 1;
                    } else {
                        // 无敏感词
                        message.hasSensitiveWords = 0;
                    }
                    // A chat addressed to someone other than the logged-in user, or received with
                    // no user saved, is only stored under its toUid/fromUid pair. It gets no
                    // listeners, no event and no notification.
                    if (userBaseInfo == null || !userBaseInfo.uid.equals(message.toUid)) {
                        MessageHelper.saveMessage(message.toUid, message.fromUid, MessageHelper.toChatMessageModel(context, message));
                    } else {
                        handleChatMessage();
                    }
                }

                // Batch callback of the filter; single-string filtering here needs nothing from
                // it.
                @Override
                public void onMessagesFiltered(List<ChatMessageModel> messages) {
                }
            });

        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_MATCHED_SUCCESS) {
            // distribute to match message
            if (userBaseInfo != null && userBaseInfo.uid.equals(message.toUid)) {
                // Match, super-like, liked, dating and game branches all require toUid to equal
                // the saved uid. Messages for other accounts are dropped silently.
                handleMatchMessage();
            }

        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE) {
            // super like
            if (userBaseInfo != null && userBaseInfo.uid.equals(message.toUid)) {
                // The super-like switch is checked here, so handleSuperLike itself always
                // notifies.
                if (PushConfig.isSuperSwitchOn(context)) {
                    handleSuperLike();
                } else {
                    LogUtils.logDebug("FireBaseMessage", "super like notify switch is close");
                }
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_LIKED) {
            LogUtils.logDebug("FireBaseMessage", "received msg msgType liked");
            if (userBaseInfo != null && userBaseInfo.uid.equals(message.toUid)) {
                try {
                    handleBeLiked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.msgType / 100 == 7) {
            // This branch takes msgType 700 to 799, because integer division by 100 yields 7 for
            // exactly that range. For example, 703/100 = 7, while 699/100 = 6. It is reached only
            // if no exact type constant above matched first.
            LogUtils.logDebug("FireBaseMessage", "received msg msgType dating");
            if (userBaseInfo != null && userBaseInfo.uid.equals(message.toUid)) {
                try {
                    handleDatingMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.msgType / 100 == 8) {
            // The same integer-division test selects 800 to 899 as game messages, for example
            // 812/100 = 8.
            LogUtils.logDebug("FireBaseMessage", "received msg msgType game");
            if (userBaseInfo != null && userBaseInfo.uid.equals(message.toUid)) {
                try {
                    handleGameInvite();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_NOTIFY) {
            // Notify messages are shown without any toUid check.
            LogUtils.logDebug("FireBaseMessage", "received msg msgType notify");
            try {
                handleNotifyMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_VOICE_CALLS) {
            // Voice and ring calls are dispatched without the toUid check used by the branches
            // above.
            handleVoiceCall();
        } else if (message.msgType == FireBaseMessage.MESSAGE_RING_CALLS) {
            LogUtils.logDebug("FireBaseMessage", "MESSAGE_RING_CALLS");
            handleRingCall();
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_LAST_MESSAGE_LIST) {
            // History sync needs no toUid check because handleChatHistory keys everything on
            // currentUid.
            handleChatHistory();
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_ADD || message.msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_SUBTRACT) {
            LogUtils.logDebug("FireBaseMessage", "received msg msgType gold change");
            try {
                handleGoldChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
            LogUtils.logDebug("FireBaseMessage", "received msg msgType user introduce");
            try {
                handleUserIntroduce();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE || message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT) {
            LogUtils.logDebug("FireBaseMessage", "received msg msgType user introduce");
            try {
                handleGiftMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_NORMAL || message.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC) {
            LogUtils.logDebug("FireBaseMessage", "received msg push notify");
            try {
                handlePushNotify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_READY_FOR_PLAY
                || message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_ADD_ROBOT
                || message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_JOIN_NEW_USER
                || message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_SCORE_REUST) {
            // Money-tree events only go to listeners. They are not stored and no notification is
            // built.
            dispatchToListeners();
        } else {
            // Any type not matched above is still processed as a chat message; the log line
            // follows the handling.
            handleChatMessage();
            LogUtils.logDebug("FireBaseMessage", "message msgType is wrong");
        }
    }

    /**
     * MESSAGE_TYPE_GAME_KNIFE_MASTER is treated as a chat. Other game types are offered to
     * listeners, then handled by the invite's state: 1 saves the invite and notifies unless a
     * listener claimed it, 2 removes the invite, and any other value changes nothing. If the body
     * does not parse, state keeps whatever GameInviteInfo starts with.
     */
    private void handleGameInvite() {
        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GAME_KNIFE_MASTER) {
            handleChatMessage();
        } else {
            for (MessageStatusListener listener : listeners) {
                if (listener.onReceive(message)) {
                    handled = true;
                }
            }
            GameInviteInfo gameInviteInfo = buildGameInviteInfo(message);
            int inviteType = gameInviteInfo.state;
            if (inviteType == 1) {
                if (!handled) {
                    showNotification(message.msgType);
                    // PushNotifier is built only for what its constructor does with notifyData;
                    // the object is not kept.
                    new PushNotifier(context, notifyData);
                }
                // Saved whether or not a listener handled it, so the invite is stored even when no
                // notification was shown.
                MessageHelper.saveGameInvite(gameInviteInfo.userId, gameInviteInfo.friendId, gameInviteInfo);
            } else if (inviteType == 2) {
                //取消
                MessageHelper.removeGameInvite(gameInviteInfo.userId, gameInviteInfo.friendId, gameInviteInfo.gameId);
            }
        }
    }

    /**
     * Gift messages of both gift types fill notifyData as MESSAGE_TYPE_GIFT_SWIPE. This happens
     * before listeners run, and the notification is posted only if no listener claimed it and the
     * match switch is on.
     */
    private void handleGiftMessage() {
        UserEventTable.saveEvent(currentUid, "receive_gift");

        showNotification(FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE);
        for (MessageStatusListener listener : listeners) {
            if (listener.onReceive(message)) {
                handled = true;
            }
        }
        if (!handled && PushConfig.isMatchSwitchOn(context)) {
            new PushNotifier(context, notifyData);
        } else {
            LogUtils.logDebug("FireBaseMessage", "match notify switch is close");
        }
    }

    /**
     * The body must be a JSON object with "title" and "content". getString throws JSONException
     * when either key is missing, which skips the notification entirely. showNotification is not
     * called, so notifyData carries only messageId, title and description here.
     */
    private void handleNotifyMessage() {
        notifyData.put("messageId", message.msgId + "");
        try {
            final JSONObject object = new JSONObject(message.body);
            if (!StringUtils.isEmpty(object.getString("title"))) {
                notifyData.put("title", object.getString("title"));
            }
            if (!StringUtils.isEmpty(object.getString("content"))) {
                notifyData.put("description", object.getString("content"));
            }

            new PushNotifier(context, notifyData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "coin" and "amount" from the JSON body, and "amount" becomes UserManager's pollTime.
     * For example, {"coin":50,"amount":30} gives reward 50 and pollTime 30. A GOLD_ADD in the
     * foreground then animates "+ 50".
     */
    private void handleGoldChange() {
        int reward = 0;
        try {
            JSONObject json = new JSONObject(message.body);
            reward = json.getInt("coin");
            UserManager.getInstance().pollTime = json.getInt("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reward of 0, including the case where parsing failed before "coin" was read, ends here
        // before listeners are told.
        if (reward == 0) return;
        // Only MESSAGE_TYPE_GOLD_ADD gets a display step. A subtraction goes straight to the
        // listeners.
        if (!(message.msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_SUBTRACT)) {
            if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_ADD) {
                if (!RemoteConfigManager.getInstance().isInBackground()) {
                    DialogHelper.showAnimationByPath(context, "+ " + reward);
                } else {
                    //不在app内部 展示通知
                    if (!handled && PushConfig.isMessageSwitchOn(context)) {
                        showNotification(message.msgType);
                        new PushNotifier(context, notifyData);
                    }
                }
            }
        }

        // Listeners run after the display step, so their return values do not affect the
        // notification above.
        for (MessageStatusListener listener : listeners) {
            if (listener.onReceive(message)) {
                handled = true;
            }
        }
    }

    /**
     * Introductions addressed to the logged-in user are stored with type MESSAGE_TYPE_INTRODUCE.
     * They are not passed to listeners and no notification is built.
     */
    private void handleUserIntroduce() {
        if (!currentUid.equals(message.toUid)) {
            return;
        }
        ChatMessageModel messageModel = MessageHelper.toChatMessageModel(context, message);
        if (messageModel == null) {
            return;
        }
        messageModel.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
        MessageHelper.saveMessage(messageModel.toUid, messageModel.fromUid, messageModel);
    }

    /**
     * The body is a JSON list of messages. Each convertible one of a supported type is written to
     * both the full and the latest history tables, keyed by the other party. For example, with
     * currentUid "A", a message from "A" to "B" is stored under (A, B), and one from "C" to "A"
     * under (A, C).
     */
    private void handleChatHistory() {
        if (StringUtils.isEmpty(currentUid)) {
            return;
        }
        // The last-message time is saved before the list is parsed, so it advances even if the
        // list is empty or invalid.
        ChallengeConfig.saveLastMessageTime(context, message.createTime);
        List<FireBaseMessage> fireBaseMessages = JsonUtils.
                fromJsonList(message.body, FireBaseMessage.class);
        if (CollectionUtils.isEmpty(fireBaseMessages)) {
            return;
        }
        for (FireBaseMessage msg : fireBaseMessages) {
            ChatMessageModel messages = MessageHelper.toChatMessageModel(context, msg);
            if (messages == null) {
                continue;
            }
            if (!MessageHistory.isSupportedMessageType(messages.msgType)) {
                continue;
            }
            if (msg.fromUid.equals(currentUid)) {
                MessageHistoryUtil.saveOrUpdateMessageHistory(currentUid, msg.toUid, messages);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(currentUid, msg.toUid, messages);
            } else {
                MessageHistoryUtil.saveOrUpdateMessageHistory(currentUid, msg.fromUid, messages);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(currentUid, msg.fromUid, messages);
            }
        }
    }

    /**
     * Listeners here cannot suppress anything: their return values are ignored, and only the match
     * switch decides whether to notify.
     */
    private void handleMatchMessage() {
        UserEventTable.saveEvent(currentUid, "match");
        showNotification(FireBaseMessage.MESSAGE_TYPE_MATCHED_SUCCESS);
        for (MessageStatusListener listener : listeners) {
            listener.onReceive(message);
        }
        if (PushConfig.isMatchSwitchOn(context)) {
            new PushNotifier(context, notifyData);
        } else {
            LogUtils.logDebug("FireBaseMessage", "match notify switch is close");
        }
    }

    private void handleSuperLike() {
        showNotification(FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE);
        UserEventTable.saveEvent(currentUid, "receive_super_like");
        new PushNotifier(context, notifyData);
    }

    private void handleBeLiked() {
        // The running like count is kept as a string preference. Integer.parseInt throws on a
        // non-numeric value, which dispatchMessage's try/catch absorbs.
        int beLikeNum = Integer.parseInt(LoginManager.getSavedString(context, "total_liked_num", "0"));
        LogUtils.logDebug("FireBaseMessage", "dealBeLikedData beLikeNum  = " + beLikeNum);
        // Notifies only while the app is in the background and only when the count before this
        // like is 0, 4 or 9, which is the 1st, 5th and 10th like received.
        if (RemoteConfigManager.getInstance().isInBackground() && (beLikeNum == 0 || beLikeNum == 4 || beLikeNum == 9)) {
            LogUtils.logDebug("FireBaseMessage", "dealBeLikedData isInBackground && ConfigManager , createNotificationData");
            showNotification(FireBaseMessage.MESSAGE_TYPE_LIKED);
            new PushNotifier(context, notifyData);
        }
        // The increment comes after the notification is built, so any reading of this preference
        // inside showNotification sees the earlier count. The new value is written both as a user
        // property and as a preference.
        beLikeNum++;
        PushConfig.setUserProperty(context, "total_liked_num", beLikeNum + "");
        LoginManager.saveStringPref(context, "total_liked_num", beLikeNum + "");

        LogUtils.logDebug("FireBaseMessage", "dealBeLikedData invoke handler");
        for (MessageStatusListener listener : listeners) {
            listener.onReceive(message);
        }
    }

    /**
     * Dating messages of 700 to 799 go to listeners, then special handling by type: DATING_DATING
     * looks up the sender and may open a match dialog, and DATING_DISLIKE sets the cached friend's
     * status to 1. The rest of the method builds a notification and stores the message by type.
     */
    private void handleDatingMessage() {
        ChatMessageModel datingMsg = MessageHelper.toChatMessageModel(context, message);
        if (datingMsg == null) {
            return;
        }
        for (MessageStatusListener listener : listeners) {
            if (listener.onReceive(message)) {
                handled = true;
            }
        }
        if (datingMsg.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
            // The friend lookup is asynchronous. The dialog opens only when the top activity
            // passes ChatUtils.isSeen, and it opens with mode 2.
            UserManager.getInstance().fetchFriendStatus(datingMsg.fromUid, new UserManager.UserListCallback() {
                @Override
                public void onListLoaded(List<MatchUser> users) {
                    if (CollectionUtils.isEmpty(users)) {
                        return;
                    }
                    MatchUser user = users.get(0);
                    String topActivity = ActivityUtils.getTopActivityName(context);
                    if (ChatUtils.isSeen(topActivity)) {
                        // show matching
                        MatchDialogActivity.start(context, user, 2);
                    }
                }
            });
            // Set synchronously, before the lookup returns, so DATING_DATING never produces a
            // system notification.
            handled = true;
        } else if (datingMsg.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE) {
            MatchUser user = UserManager.getInstance().getFriend(datingMsg.fromUid);
            if (user != null) {
                UserManager.getInstance().getFriend(datingMsg.fromUid).status = 1;
            }
        }
        // 通知栏
        if (!handled && PushConfig.isMessageSwitchOn(context)) {
            if (message.msgType != FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE) {
                showNotification(message.msgType);
                new PushNotifier(context, notifyData);
            }
        }
        // DATING_DATING and DATING_MATCHED_END are not stored. DATING_MATCHED updates the existing
        // record by time, and every other dating type is saved as a new message.
        switch (message.msgType) {
            case FireBaseMessage.MESSAGE_TYPE_DATING_DATING:
                break;
            case FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED:
                MessageHelper.updateMessageByTime(message.toUid, message.fromUid, datingMsg, datingMsg);
                break;
            case FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED_END:
                break;
            default:
                MessageHelper.saveMessage(message.toUid, message.fromUid, datingMsg);
                break;
        }
    }

    private void handleRingCall() {
        // Built with the invite's friendId as sender and userId as recipient, so msg.fromUid below
        // is the caller's uid.
        final VoiceCallsInviteInfo voiceCallsInviteInfo = buildVoiceCallInfo(message);
        final ChatMessageModel msg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
        msg.msgId = voiceCallsInviteInfo.msgId;
        msg.fromUid = voiceCallsInviteInfo.friendId;
        msg.toUid = voiceCallsInviteInfo.userId;
        msg.msgType = FireBaseMessage.MESSAGE_RING_CALLS;
        msg.body = String.valueOf(voiceCallsInviteInfo.state);

        for (MessageStatusListener listener : listeners) {
            if (listener.onReceive(message)) {
                handled = true;
            }
        }
        if (msg.msgType == FireBaseMessage.MESSAGE_RING_CALLS) {
            // Fetches a friend list and opens the voice-match dialog for the caller. If the caller
            // is not in the list, it falls back to the first user. The dialog opens only when the
            // top activity passes ChatUtils.isSeen, and it is passed the invite's roomId.
            UserManager.getInstance().fetchFriendGroup(1, 1, new UserManager.UserListCallback() {
                @Override
                public void onListLoaded(List<MatchUser> users) {
                    if (CollectionUtils.isEmpty(users)) {
                        return;
                    }
                    MatchUser user = null;
                    for (MatchUser user1 : users) {
                        if (msg.fromUid.equals(user1.uid)) {
                            user = user1;
                            break;
                        }
                    }
                    if(user == null){
                        user = users.get(0);
                    }

                    String topActivity = ActivityUtils.getTopActivityName(context);
                    if (ChatUtils.isSeen(topActivity)) {
                        // show matching
                        MatchDialogActivity.startVoiceMatch(context, user, voiceCallsInviteInfo.roomId);
                    }
                }
            });
            handled = true;
        }
        if (!handled && PushConfig.isMessageSwitchOn(context)) {
            if (message.msgType != FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE) {
                showNotification(message.msgType);
                new PushNotifier(context, notifyData);
            }
        }

    }

    /**
     * All work runs inside the friend lookup's callback, so an empty result does nothing at all.
     * The "actionType" state drives the outcome. 1 saves the invite, 2 and 5 remove it, and 8
     * records a duration text. The record stored at the end is built here per state.
     */
    private void handleVoiceCall() {
        final VoiceCallsInviteInfo voiceCallsInviteInfo = buildVoiceCallInfo(message);
        UserManager.getInstance().getFriendWithCallback(voiceCallsInviteInfo.friendId, new UserManager.UserListCallback() {
            @Override
            public void onListLoaded(List<MatchUser> users) {
                if (CollectionUtils.isEmpty(users)) {
                    return;
                }
                ChatMessageModel msg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_UNREAD);
                // In state 8, a friend with friendType 3 gets a notify-type record. Any other
                // friend gets a received-call chat record whose fromUid is the invite's userId and
                // toUid the friendId. Both records carry the formatted connectTime duration.
                if (voiceCallsInviteInfo.state == 8) {
                    MatchUser friend = UserManager.getInstance().getFriend(voiceCallsInviteInfo.friendId);
                    if (friend.friendType == 3) {
                        msg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
                        msg.msgType = FireBaseMessage.MESSAGE_RING_CALLS;
                        msg.body = String.format(context.getString(R.string.sc_text_voice_call_duration), ChatUtils.formatDuration(voiceCallsInviteInfo.connectTime));
                        msg.msgId = voiceCallsInviteInfo.msgId;
                    } else {
                        msg.type = ChatMessageModel.MESSAGE_TYPE_VOICE_CALLS_RECEIVE;
                        msg.msgId = voiceCallsInviteInfo.msgId;
                        msg.fromUid = voiceCallsInviteInfo.userId;
                        msg.toUid = voiceCallsInviteInfo.friendId;
                        msg.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT;
                        msg.body = String.format(context.getString(R.string.sc_text_voice_call_duration), ChatUtils.formatDuration(voiceCallsInviteInfo.connectTime));
                    }
                } else {
                    // Every state other than 8 gets a notify-type record whose body is the state
                    // number. States 2, 4 and 5 replace that body with a localized text, and state
                    // 2's text includes the friend's userName.
                    msg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
                    msg.msgId = voiceCallsInviteInfo.msgId;
                    msg.fromUid = voiceCallsInviteInfo.friendId;
                    msg.toUid = voiceCallsInviteInfo.userId;
                    msg.msgType = FireBaseMessage.MESSAGE_VOICE_CALLS;
                    msg.body = String.valueOf(voiceCallsInviteInfo.state);
                    if (voiceCallsInviteInfo.state == 2) {
                        msg.body = String.format(context.getString(R.string.sc_dialog_voice_call_invitation_xxx_cancel), UserManager.getInstance().getFriend(voiceCallsInviteInfo.friendId).userName);
                    } else if (voiceCallsInviteInfo.state == 4) {
                        msg.body= context.getString(R.string.sc_text_voice_call_you_cancel);
                    }else if(voiceCallsInviteInfo.state == 5){
                        msg.body = context.getString(R.string.sc_dialog_voice_call_invitation_you_miss);
                    }
                }

                // without listeners, only states 1 and 3 go on to the invite handling below
                if (CollectionUtils.isEmpty(listeners)
                        && voiceCallsInviteInfo.state != 1 && voiceCallsInviteInfo.state != 3) {
                    // In this early exit the original message, converted, is stored instead of the
                    // record built above.
                    MessageHelper.saveMessage(message.toUid, message.fromUid, MessageHelper.toChatMessageModel(context, message));
                    return;
                }
                if (voiceCallsInviteInfo.state == 1) {
                    MessageHelper.saveVoiceInvite(voiceCallsInviteInfo.userId, voiceCallsInviteInfo.friendId, voiceCallsInviteInfo);
                } else if (voiceCallsInviteInfo.state == 5 || voiceCallsInviteInfo.state == 2) {
                    MessageHelper.removeVoiceInvite(voiceCallsInviteInfo.userId, voiceCallsInviteInfo.friendId, voiceCallsInviteInfo.roomId);
                }
                // 发给监听器
                for (MessageStatusListener listener : listeners) {
                    if (listener.onReceive(message)) {
                        handled = true;
                    }
                }
                // Notifies when no listener claimed the message. It also notifies when a listener
                // did, if ChatActivity is not in the foreground. For example, a listener returning
                // true while the user is on another screen still gets a notification.
                if (!handled || !ActivityUtils.isActivityForeground(context, "com.cydelor.challenge.chat.ChatActivity")) {
                    // State 3 builds no title or description, so the notifier gets notifyData as
                    // this instance created it.
                    if (voiceCallsInviteInfo.state != 3) {
                        showNotification(message.msgType);
                    }
                    new PushNotifier(context, notifyData);
                }

                // Only the states that end or cancel a call store the record built above. States 1
                // and 3 store nothing here.
                if (voiceCallsInviteInfo.state == 8
                        || voiceCallsInviteInfo.state == 2
                        || voiceCallsInviteInfo.state == 5
                        || voiceCallsInviteInfo.state == 4) {
                    MessageHelper.saveMessage(message.toUid, message.fromUid, msg);
                }
            }
        });
    }

    /**
     * Return values are ignored, and nothing is stored or shown.
     */
    private void dispatchToListeners() {
        for (MessageStatusListener listener : listeners) {
            listener.onReceive(message);
        }
    }

    /**
     * System pushes are tracked with their source, then shown and stored under "systemUser". A
     * PUSH_TOPIC message must also pass UserEventTable.checkRules on the rules in its JSON body,
     * the table the other handlers write events into with saveEvent. Otherwise it is dropped after
     * the tracking event.
     */
    private void handlePushNotify() {
        ChatMessageModel model = MessageHelper.toChatMessageModel(context, message);
        model.fromUid = "systemUser";
        Map<String, String> eventParam = new HashMap<>();
        eventParam.put("message_from", isFromMqtt ? "from_MQTT" : "from_FCM");
        ChallengeLauncher.trackPushMessage("system_push_message_receive", model.msgId, eventParam);
        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC) {
            PushMessageModel pushMessageModel = JsonUtils.fromJson(message.body, PushMessageModel.class);
            boolean b = UserEventTable.checkRules(pushMessageModel.rules);

            if (!b) {
                LogUtils.logDebug("FireBaseMessage", "push message not match , discarded");
                return;
            } else {
                LogUtils.logDebug("FireBaseMessage", "push message show");
            }
        }

        // Both push types fill notifyData as MESSAGE_TYPE_PUSH_TOPIC, whatever the actual msgType
        // is.
        showNotification(FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC);
        for (MessageStatusListener listener : listeners) {
            if (listener.onReceive(message)) {
                handled = true;
            }
        }

        if (!handled) {
            new PushNotifier(context, notifyData);
        }

        // Stored under currentUid whether or not a listener handled it.
        MessageHelper.saveMessage(currentUid, "systemUser", model);
    }

    private void handleChatMessage() {
        // The receive event is recorded before conversion, so it is saved even if the message
        // cannot be converted.
        UserEventTable.saveEvent(currentUid, "receive_message");
        ChatMessageModel messageModel = MessageHelper.toChatMessageModel(context, message);
        if (messageModel == null) {
            return;
        }
        // With no listeners registered, the chat is stored as unread and no notification is built.
        // With listeners, it is marked unread and notified only when none claimed it and the
        // message switch is on, and it is stored either way.
        if (CollectionUtils.isEmpty(listeners)) {
            messageModel.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            MessageHelper.saveMessage(message.toUid, message.fromUid, messageModel);
        } else {
            // 发给监听器
            for (MessageStatusListener listener : listeners) {
                if (listener.onReceive(message)) {
                    handled = true;
                }
            }
            // 通知栏
            if (!handled && PushConfig.isMessageSwitchOn(context)) {
                messageModel.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                showNotification(message.msgType);
                new PushNotifier(context, notifyData);
            }
            MessageHelper.saveMessage(message.toUid, message.fromUid, messageModel);
        }
    }

    /**
     * The body is kept raw as gameName and parsed for "roomId", "gameFlag" and "actionType".
     * getString and getInt throw on a missing key, leaving later fields unset while earlier ones
     * keep their parsed values. expiredTime is createTime plus GameListAdapter.MAX_PROGRESS.
     */
    public static GameInviteInfo buildGameInviteInfo(FireBaseMessage data) {
        GameInviteInfo gameInviteInfo = new GameInviteInfo();
        gameInviteInfo.userId = data.toUid;
        gameInviteInfo.friendId = data.fromUid;
        gameInviteInfo.gameName = data.body;
        gameInviteInfo.inviteTime = data.createTime;
        gameInviteInfo.expiredTime = gameInviteInfo.inviteTime + GameListAdapter.MAX_PROGRESS;
        try {
            JSONObject json = new JSONObject(gameInviteInfo.gameName);
            gameInviteInfo.roomId = json.getString("roomId");
            gameInviteInfo.gameId = json.getString("gameFlag");
            gameInviteInfo.state = json.getInt("actionType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gameInviteInfo;
    }

    /**
     * Uses optString and optInt, so missing keys yield "" and 0 rather than an exception. Only a
     * body that is not a JSON object fails, and then roomId, state and connectTime keep their
     * initial values.
     */
    public static VoiceCallsInviteInfo buildVoiceCallInfo(FireBaseMessage data) {
        VoiceCallsInviteInfo voiceCallsInviteInfo = new VoiceCallsInviteInfo();
        voiceCallsInviteInfo.userId = data.toUid;
        voiceCallsInviteInfo.friendId = data.fromUid;
        voiceCallsInviteInfo.voiceCallsBody = data.body;
        voiceCallsInviteInfo.inviteTime = data.createTime;
        voiceCallsInviteInfo.expiredTime = voiceCallsInviteInfo.inviteTime + GameListAdapter.MAX_PROGRESS;
        voiceCallsInviteInfo.msgId = data.msgId;
        try {
            JSONObject json = new JSONObject(voiceCallsInviteInfo.voiceCallsBody);
            voiceCallsInviteInfo.roomId = json.optString("roomId");
            voiceCallsInviteInfo.state = json.optInt("actionType");
            voiceCallsInviteInfo.connectTime = json.optInt("connectTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return voiceCallsInviteInfo;
    }

    /**
     * Tells every non-null listener that sending failed. It does nothing when the model is null or
     * no listeners are registered.
     */
    public static void notifyListenersError(int messageId, ChatMessageModel messageModel) {
        if (!CollectionUtils.isEmpty(listeners)
                && messageModel != null) {
            for (MessageStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onError(messageId, messageModel);
                }
            }
        }
    }

    /**
     * Same guards as notifyListenersError, but reports a successful send.
     */
    public static void notifySendSuccess(ChatMessageModel messageModel) {
        if (!CollectionUtils.isEmpty(listeners)
                && messageModel != null) {
            for (MessageStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onSendSuccess(messageModel);
                }
            }
        }
    }


    /**
     * subscribe topic
     */
    public static void subscribeTopic(String topic5m, final TopicCallback callback) {
        // The outcome arrives asynchronously through the Firebase task, and the callback is
        // optional. If a NullPointerException is thrown while starting the subscription, it is
        // swallowed without logging and the callback is never called.
        LogUtils.logDebug("FireBaseMessage", "订阅主题 ： " + topic5m);

        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic5m)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogUtils.logDebug("FireBaseMessage", task.isSuccessful() ? "订阅成功！！！" : "订阅失败！！！");
                            if (callback != null) {
                                if (task.isSuccessful()) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }
                    });
        } catch (java.lang.NullPointerException e) {

        }

    }

    /**
     * unsubscribe topic
     */
    public static void unsubscribeTopic(String topic5m) {
        // Fire-and-forget: the result is only logged, and there is no callback.
        LogUtils.logDebug("FireBaseMessage", "退订主题 ： " + topic5m);
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic5m)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogUtils.logDebug("FireBaseMessage", task.isSuccessful() ? "退订成功！！！" : "退订失败！！！");
                        }
                    });
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills notifyData for the given type. notifyId is "1" for chat, "3" for dating, otherwise the
     * type. messageType is "1" for chat or any type isNotSupport reports, otherwise the type.
     * userUid is the sender unless blank or "0". Title and description are then chosen by type.
     */
    private void showNotification(int type) {
        if (message.isChatMessage()) {
            notifyData.put("notifyId", "1");

        } else if (message.isDatingMessage()) {
            notifyData.put("notifyId", "3");

        } else {
            notifyData.put("notifyId", type + "");
        }
        if (message.isChatMessage() || FireBaseMessage.isNotSupport(type)) {
            notifyData.put("messageType", "1");
        } else {
            notifyData.put("messageType", type + "");
        }
        if (!StringUtils.isBlank(message.fromUid) && !"0".equals(message.fromUid)) {
            notifyData.put("userUid", message.fromUid + "");
        }
        notifyData.put("messageId", message.msgId + "");
        // These tests read the type argument, while later ones read message.msgType. Callers such
        // as handleGiftMessage and handlePushNotify pass a fixed type that can differ from
        // message.msgType.
        if (type == 3) {
            // Math.random() lies in [0, 1), so multiplying by 2 and truncating gives 0 or 1, each
            // about half the time.
            if ((int) (Math.random() * 2) == 0) {
                notifyData.put("title", DisplayUtils.getString(context, R.string.text_like_notify_title_1));
                notifyData.put("description", DisplayUtils.getString(context, R.string.text_like_notify_context_1));
            } else {
                notifyData.put("title", DisplayUtils.getString(context, R.string.text_like_notify_title_2));
                notifyData.put("description", DisplayUtils.getString(context, R.string.text_like_notify_context_2));
            }
        } else if (type == 2) {
            // Truncating Math.random() * 3 gives 0, 1 or 2, one of the three text variants.
            int i = (int) (Math.random() * 3);
            if (i == 0) {
                notifyData.put("title", DisplayUtils.getString(context, R.string.text_super_like_notify_title_1));
                String title = new String(Character.toChars(0x1F493))
                        + new String(Character.toChars(0x1F493))
                        + new String(Character.toChars(0x1F493))
                        + DisplayUtils.getString(context, R.string.text_super_like_notify_context_1);
                notifyData.put("description", title);
            } else if (i == 1) {
                notifyData.put("title", DisplayUtils.getString(context, R.string.text_super_like_notify_title_2) + new String(Character.toChars(0x1F60D)));
                String description = new String(Character.toChars(0x1F61C)) + DisplayUtils.getString(context, R.string.text_super_like_notify_context_2);
                notifyData.put("description", description);
            } else {
                notifyData.put("title", DisplayUtils.getString(context, R.string.text_super_like_notify_title_3)
                        + new String(Character.toChars(0x1F493))
                        + new String(Character.toChars(0x1F493))
                        + new String(Character.toChars(0x1F493))
                );
                notifyData.put("description", DisplayUtils.getString(context, R.string.text_super_like_notify_context_3));
            }
        } else if (type == 5) {
            // Text comes from the saved like count: 0, 4 and 9 have their own variants. Any other
            // count leaves title and description unset.
            int beLikeNum = Integer.parseInt(LoginManager.getSavedString(context, "total_liked_num", "0"));
            if (beLikeNum == 0) {
                notifyData.put("title", DisplayUtils.getString(context, R.string.notify_be_liked_title_1));
                String icon = new String(Character.toChars(0x2764));
                String description = String.format(DisplayUtils.getString(context, R.string.notify_be_liked_content_1), icon, icon, icon);
                notifyData.put("description", description);
            } else if (beLikeNum == 4) {
                String icon = new String(Character.toChars(0x1F48E));
                String title = String.format(DisplayUtils.getString(context, R.string.notify_be_liked_title_5), icon, icon, icon);
                notifyData.put("title", title);
                notifyData.put("description", DisplayUtils.getString(context, R.string.notify_be_liked_content_5));
            } else if (beLikeNum == 9) {
                String icon = new String(Character.toChars(0x2728));
                String title = String.format(DisplayUtils.getString(context, R.string.notify_be_liked_title_10), icon, icon, icon);
                notifyData.put("title", title);
                notifyData.put("description", DisplayUtils.getString(context, R.string.notify_be_liked_content_10));
            }
        } else {
            if (message.isChatMessage()) {
                if(message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT){
                    notifyData.put("title", String.format(DisplayUtils.getString(context, R.string.sc_text_push_gift_wow),  FormatUtils.codePointToString(0x1F60D)));
                    notifyData.put("description", DisplayUtils.getString(context, R.string.sc_text_push_gift_open));
                }else{
                    notifyData.put("title", DisplayUtils.getString(context, R.string.text_chat_notify_title));
                    // With this switch on, the body itself is shown, except that types 6, 4 and 7
                    // use fixed resource strings. With it off, every chat shows one generic line.
                    if (PushConfig.isCenterSwitchOn(context)) {
                        if (type == 6) {
                            notifyData.put("description", DisplayUtils.getString(context, R.string.text_voice_des));
                        } else if (type == 4) {
                            notifyData.put("description", DisplayUtils.getString(context, R.string.text_image_des));
                        } else if (type == 7) {
                            notifyData.put("description", DisplayUtils.getString(context, R.string.text_gif_des));
                        } else {
                            notifyData.put("description", message.body);
                        }
                    } else {
                        notifyData.put("description", DisplayUtils.getString(context, R.string.text_chat_notify_content));
                    }
                }
            } else {
                if (type == 701) {
                    // Unlike the general check above, this also stores a fromUid of "0".
                    if (!StringUtils.isEmpty(message.fromUid)) {
                        notifyData.put("userUid", message.fromUid);
                    }
                    notifyData.put("title", DisplayUtils.getString(context, R.string.sc_notify_wink_be_liked_title));

                    notifyData.put("description",
                            String.format(DisplayUtils.getString(context, R.string.sc_notify_wink_be_liked_content)
                                    , FormatUtils.codePointToString(0x1F61C)
                                    , FormatUtils.codePointToString(0x1F60D)
                                    , FormatUtils.codePointToString(0x1F60D)));
                } else if (type == 703 || type == 704) {
                    if (!StringUtils.isEmpty(message.fromUid)) {
                        notifyData.put("userUid", message.fromUid);
                    }
                    notifyData.put("title", DisplayUtils.getString(context, R.string.sc_notify_wink_match_successful_title));
                    notifyData.put("description",
                            String.format(DisplayUtils.getString(context, R.string.sc_notify_wink_match_successful_content)
                                    , FormatUtils.codePointToString(0x1F604)
                                    , FormatUtils.codePointToString(0x1F604)
                                    , FormatUtils.codePointToString(0x1F604)));
                } else if (message.msgType / 100 == 8) {
                    notifyData.put("title", DisplayUtils.getString(context, R.string.sc_notify_game_invite_join_game));
                    notifyData.put("description", DisplayUtils.getString(context, R.string.sc_notify_game_join_now));
                } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED_END) {
                    notifyData.put("title", String.format(DisplayUtils.getString(context, R.string.sc_notify_wink_one_hours_left_title), FormatUtils.codePointToString(0x1F60D)));
                    notifyData.put("description", DisplayUtils.getString(context, R.string.sc_notify_wink_one_hours_left_content));
                } else if(message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE || message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT) {
                    notifyData.put("title", String.format(DisplayUtils.getString(context, R.string.sc_text_push_gift_wow),  FormatUtils.codePointToString(0x1F60D)));
                    notifyData.put("description", DisplayUtils.getString(context, R.string.sc_text_push_gift_open));
                } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_ADD) {//金币送达
                    int reward = 0;
                    try {
                        // The coin amount is parsed again here. If parsing fails, the text shows
                        // 0.
                        JSONObject json = new JSONObject(message.body);
                        reward = json.getInt("coin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyData.put("title", DisplayUtils.getString(context, R.string.text_chat_notify_title));
                    notifyData.put("description", String.format(DisplayUtils.getString(context, R.string.sc_notify_coins_you_get_coins), reward));
                } else {
                    notifyData.put("title", DisplayUtils.getString(context, R.string.text_chat_notify_title));
                    notifyData.put("description", DisplayUtils.getString(context, R.string.text_chat_notify_content));
                }
            }
        }
    }


    /**
     * Appends one line per message to fcmlog.txt in the external storage root, creating the file
     * if missing. Each line holds the current time, fromId, toUid, msg body, the message time and
     * msgType. Every exception is swallowed, so logging never affects dispatch.
     */
    private static void writeFcmLog(FireBaseMessage message) {
        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "fcmlog.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Checked again because createNewFile may have failed. The writer opens in append
            // mode.
            if (logFile.exists()) {
                FileWriter fw = null;
                try {
                    fw = new FileWriter(Environment.getExternalStorageDirectory() + "/fcmlog.txt", true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (fw != null && message != null) {
                    try {
                        StringBuffer sb = new StringBuffer();
                        sb.append(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
                        sb.append(" fromId : " + message.fromUid);
                        sb.append(" toUid : " + message.toUid);
                        sb.append(" msg : " + message.body);
                        sb.append(" time : " + DateUtils.format(message.createTime, "yyyy-MM-dd HH:mm:ss"));
                        sb.append(" msgType : " + message.msgType);
                        sb.append("\n");
                        fw.write(sb.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                    }
                }
                // Closed whether or not the write succeeded.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Null is ignored. Duplicates are skipped using contains, which relies on the listener's
     * equals. The list is re-created if it has been set to null.
     */
    public static void addListener(MessageStatusListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener only if present. Passing an unregistered listener does nothing.
     */
    public static void removeListener(MessageStatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * True when at least one listener is registered.
     */
    public static boolean hasListeners() {
        return !CollectionUtils.isEmpty(listeners);
    }

}
