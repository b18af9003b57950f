/*
 * Holds one incoming push or chat message as Gson reads it from FCM or MQTT payloads, plus integer
 * codes for each message kind and checks that sort msgType into chat, coin, call, game, dating and
 * money-tree groups. Several JSON names map to one field, so older and newer payload layouts fill
 * the same object. isNotSupport tests a raw type number before any object exists. The instance
 * checks read msgType, and isNewMessage also asks UserManager for the logged-in user.
 */
package com.cydelor.challenge.push.pushCore;

import com.google.gson.annotations.SerializedName;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.StringUtils;

import java.io.Serializable;

public class FireBaseMessage implements Serializable {
    /**
     * Values for fromType. The no-argument constructor leaves MQTT, so a message built for FCM
     * must use FireBaseMessage(int) with MESSAGE_FROM_TYPE_FCM.
     */
    public static final int MESSAGE_FROM_TYPE_FCM = 0;           //消息来自fcm
    public static final int MESSAGE_FROM_TYPE_MQTT = 1;          //消息来自mqtt

    public static final String USER_TYPE_DEFAULT = "-1";
    /**
     * Default msgType when the payload has no type; isNotSupport returns true for it because it is
     * not in the supported list.
     */
    public static final int MESSAGE_TYPE_UNKNOW = -1;

    public static final int MESSAGE_TYPE = 0;
    //聊天消息(包括打招呼消息)
    public static final int MESSAGE_TYPE_CHAT = 1;
    //匹配消息
    public static final int MESSAGE_TYPE_MATCHED_SUCCESS = 3;
    //成为超赞，被喜欢
    public static final int MESSAGE_TYPE_SUPER_LIKE = 2;
    public static final int MESSAGE_TYPE_IMAGE = 4;
    public static final int MESSAGE_TYPE_LIKED = 5;
    public static final int MESSAGE_TYPE_VOICE = 6;


    public static final int MESSAGE_TYPE_GIF = 7;

    //约会类型
    public static final int MESSAGE_TYPE_DATING_LIKE = 701;
    public static final int MESSAGE_TYPE_DATING_DISLIKE = 702;
    public static final int MESSAGE_TYPE_DATING_DATING = 703;
    public static final int MESSAGE_TYPE_DATING_MATCHED = 704;
    public static final int MESSAGE_TYPE_DATING_MATCHED_END = 708;
    //消息 金币
    public static final int MESSAGE_TYPE_GOLD_ADD = 902;
    public static final int MESSAGE_TYPE_GOLD_SUBTRACT = 903;
    public static final int MESSAGE_TYPE_GAME_KNIFE_MASTER = 801;
    public static final int MESSAGE_TYPE_GAME = 803;

    public static final int MESSAGE_TYPE_NOTIFY = 901;

    //最新消息列表
    public static final int MESSAGE_TYPE_LAST_MESSAGE_LIST = 201;

    //系统消息
    public static final int MESSAGE_TYPE_SYSTEM_NORMAL = 1;
    /**
     * These system types reuse 1, 2 and 3, the same numbers as the chat, super-like and matched
     * types, so a check on msgType alone cannot tell them apart.
     */
    public static final int MESSAGE_TYPE_SYSTEM_LINK = 2;
    public static final int MESSAGE_TYPE_SYSTEM_MULTIPLE_LINKS = 3;

    //语音通话
    public static final int MESSAGE_VOICE_CALLS = 601;
    public static final int MESSAGE_RING_CALLS = 602;

    public static final int  MESSAGE_TYPE_CHAT_USER_INTRODUCTION = 904;

    /**
     * None of the four money-tree types is in isNotSupport's list, so isNotSupport returns true
     * for them even though isShakeMoneyTreeMessage recognises them.
     */
    public static final int  MESSAGE_TYPE_SHAKE_MONEY_TREE_READY_FOR_PLAY = 1003;
    public static final int  MESSAGE_TYPE_SHAKE_MONEY_TREE_ADD_ROBOT = 1004;
    public static final int  MESSAGE_TYPE_SHAKE_MONEY_TREE_JOIN_NEW_USER = 1005;
    public static final int  MESSAGE_TYPE_SHAKE_MONEY_TREE_SCORE_REUST = 1006;

    public static final int  MESSAGE_TYPE_GIFT_CHAT = 905;
    public static final int  MESSAGE_TYPE_GIFT_SWIPE = 906;
    // unmatch
    public static final int MESSAGE_TYPE_FRIEND_UNMATCH = 709;

    // push, receive fcm push
    public static final int MESSAGE_TYPE_PUSH_TOPIC = 1001;
    public static final int MESSAGE_TYPE_PUSH_NORMAL = 1002;

    /**
     * Returns true for any type outside the fixed list below: 1003 gives true and 701 gives false.
     * A new message kind must be added here, or it is reported as unsupported.
     */
    public static boolean isNotSupport(int type) {
        return !((type == MESSAGE_TYPE_CHAT)
                ||(type == MESSAGE_TYPE_SUPER_LIKE)
                ||(type == MESSAGE_TYPE_MATCHED_SUCCESS)
                ||(type == MESSAGE_TYPE_IMAGE)
                ||(type == MESSAGE_TYPE_LIKED)
                ||(type == MESSAGE_TYPE_VOICE)
                ||(type == MESSAGE_TYPE_DATING_LIKE)
                ||(type == MESSAGE_TYPE_DATING_DISLIKE)
                ||(type == MESSAGE_TYPE_DATING_DATING)
                ||(type == MESSAGE_TYPE_DATING_MATCHED)
                ||(type == MESSAGE_TYPE_GAME_KNIFE_MASTER)
                ||(type == MESSAGE_TYPE_GAME)
                ||(type == MESSAGE_TYPE_NOTIFY)
                ||(type == MESSAGE_TYPE_GIF)
                ||(type == MESSAGE_TYPE_LAST_MESSAGE_LIST)
                ||(type == MESSAGE_VOICE_CALLS)
                ||(type == MESSAGE_TYPE_GOLD_ADD)
                ||(type == MESSAGE_TYPE_GOLD_SUBTRACT)
                ||(type == MESSAGE_TYPE_CHAT_USER_INTRODUCTION)
                ||(type == MESSAGE_TYPE_GIFT_CHAT)
                ||(type == MESSAGE_TYPE_DATING_MATCHED_END)
                ||(type == MESSAGE_TYPE_FRIEND_UNMATCH)
                ||(type == MESSAGE_RING_CALLS)
                ||(type == MESSAGE_TYPE_GIFT_SWIPE)
                ||(type == MESSAGE_TYPE_PUSH_NORMAL)
                ||(type == MESSAGE_TYPE_PUSH_TOPIC)
        );
    }

    private static final long serialVersionUID = 1L;
    //消息类型
    public int msgType = MESSAGE_TYPE_UNKNOW;
    //消息内容
    @SerializedName(value = "msg", alternate = {"body"})  //新旧消息结构兼容
    public String body = "";
    /**
     * Gson reads any of these names into fromUid and writes fromId; when a payload holds more than
     * one of them, the one read last wins.
     */
    @SerializedName(value = "fromId", alternate = {"fromUid", "fUId", "fuid"})
    public String fromUid = "";
    @SerializedName(value = "tUId", alternate = {"tuid", "toUid"})
    public String toUid = "";
    //消息创建时间
    @SerializedName(value = "time", alternate = {"createTime"})
    public long createTime = NetworkTime.now() / 1000L;
    //是否已读
    public int isRead = -1;
    //消息ID
    public String msgId = "";
    //是否敏感词汇
    public int hasSensitiveWords = 0;
    
    public int fromType = MESSAGE_FROM_TYPE_MQTT;

    /**
     * Gson uses this constructor, so every field starts from the defaults above and only keys
     * present in the JSON overwrite them.
     */
    public FireBaseMessage() {

    }
    public  FireBaseMessage(int type) {
        this.fromType = type;
    }


    public boolean isSystemMessage() {
        // A sender id that is empty, "0" or "systemUser" marks the message as coming from the
        // system rather than a user.
        return StringUtils.isEmpty(fromUid) || "0".equals(fromUid) || "systemUser".equals(fromUid);
    }

    public boolean isCoinsChange() {
        return (msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_ADD || msgType == FireBaseMessage.MESSAGE_TYPE_GOLD_SUBTRACT);
    }

    public boolean isVoiceCallsMessage() {
        return msgType == FireBaseMessage.MESSAGE_VOICE_CALLS;
    }

    public boolean isRingCallsMessage() {
        return msgType == FireBaseMessage.MESSAGE_RING_CALLS;
    }


    /**
     * Besides the two game types, this also counts both FCM push kinds, 1001 and 1002.
     */
    public boolean isGameMessage() {
        return (msgType == MESSAGE_TYPE_GAME
                || msgType == MESSAGE_TYPE_GAME_KNIFE_MASTER
                || msgType == MESSAGE_TYPE_PUSH_TOPIC
                || msgType == MESSAGE_TYPE_PUSH_NORMAL);
    }

    public boolean isShakeMoneyTreeMessage() {
        return (msgType == MESSAGE_TYPE_SHAKE_MONEY_TREE_READY_FOR_PLAY
                || msgType == MESSAGE_TYPE_SHAKE_MONEY_TREE_ADD_ROBOT
                || msgType == MESSAGE_TYPE_SHAKE_MONEY_TREE_JOIN_NEW_USER
                || msgType == MESSAGE_TYPE_SHAKE_MONEY_TREE_SCORE_REUST);
    }

    public boolean isDatingMessage() {
        // Integer division keeps the hundreds: 701 through 709 give 7 and count, including unmatch
        // 709, while 7 (GIF) gives 0 and 1003 gives 10.
        return msgType / 100 == 7;
    }

    public boolean isNewMessage() {
        // True only when isRead is exactly 0, so the default -1 never counts, and the message is
        // addressed to the logged-in user. With nobody logged in it returns false before uid is
        // read.
        return isRead == 0 && UserManager.getInstance().getCurrentUser() != null&& UserManager.getInstance().getCurrentUser().uid.equals(toUid);

    }

    @Override
    public String toString() {
        // Gives one log line such as "m1 1 120 u1 to u2:hi": id, type, time, sender, receiver and
        // body.
        return msgId + " " + msgType  + " " + createTime +  " " + fromUid + " to " + toUid + ":" + body;
    }

    public boolean isChatMessage() {
        // Text, image, voice, GIF and chat gifts count as chat; swipe gifts (906) do not.
        return (msgType == MESSAGE_TYPE_CHAT
                || msgType == MESSAGE_TYPE_IMAGE
                || msgType == MESSAGE_TYPE_VOICE
                || msgType == MESSAGE_TYPE_GIF
                || msgType == MESSAGE_TYPE_GIFT_CHAT);
    }
}
