/*
 * Represents one chat message as kept and shown in the app and as read from server JSON through
 * Gson. The int type field holds the local state from the MESSAGE_TYPE_* constants, such as
 * sending, sent, failed, received or unread. isSendMessage, isReceiveMessage and getOtherUid use
 * it to work out the direction and the conversation partner. msgType is a separate field that
 * holds the server-side content kind. Two messages are equal by msgId when both have one, and
 * otherwise by sender, receiver and send time. copy() takes a snapshot that ChatMessageSender
 * passes to MessageHelper alongside the updated message.
 */
package com.cydelor.challenge.push.im.server;

import com.google.gson.annotations.SerializedName;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.StringUtils;

import java.io.Serializable;

public class ChatMessageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MESSAGE_TYPE_INTRODUCE = 0;
    public static final int MESSAGE_TYPE_SEND_ING = 1; // 发送中
    public static final int MESSAGE_TYPE_SEND_SUCCESS = 2; // 发送成功
    public static final int MESSAGE_TYPE_SEND_FAIL = 3; // 发送失败
    public static final int MESSAGE_TYPE_NOTIFY = 4; // 通知
    public static final int MESSAGE_TYPE_UNREAD = 5; // 未读信息
    public static final int MESSAGE_TYPE_RECEIVE = 6;
    public static final int MESSAGE_TYPE_TIME = 7; // 时间
    public static final int MESSAGE_TYPE_NOT_FRIENDS = 8;
    public static final int MESSAGE_TYPE_SYSTEM = 9;
    /**
     * Shares the value 9 with MESSAGE_TYPE_SYSTEM, so the two cannot be told apart by type.
     */
    public static final int MESSAGE_TYPE_VOICE_CALLS_TYPE = 9;
    public static final int MESSAGE_TYPE_VOICE_CALLS_RECEIVE = 10;
    public static final int MESSAGE_TYPE_VOICE_CALLS_SEND = 11;

    /**
     * Equals MESSAGE_TYPE_NOT_FRIENDS (8), so isSendMessage() returns true for a message with this
     * type.
     */
    public static final int MESSAGE_TYPE_UNKNOW_MESSAGE_TYPE = 8; // 未知

    public static final int MESSAGE_FLAG_SAVE = 0;
    public static final int MESSAGE_FLAG_DELETE = 1;

    public static final int MESSAGE_READ_TYPE_UNREAD = 0;
    public static final int MESSAGE_READ_TYPE_READ = 1;


    public static final int MESSAGE_NO_SENSITIVE_WORDS = 0;
    public static final int MESSAGE_HAS_SENSITIVE_WORDS = 1;
    public static final int MESSAGE_UNCHECK_SENSITIVE_WORDS = -1;

    public static final int IMAGE_LOAD_STATE_LOADING = 0;
    public static final int IMAGE_LOAD_STATE_SUCCESS = 1;
    public static final int IMAGE_LOAD_STATE_FAILED = 2;
    public static final int IMAGE_LOAD_STATE_DOWNLOAD = 3;

    /**
     * Gson reads the body from "msg" or "body" and writes it as "msg"; the sender and receiver
     * below follow the same pattern with "fuid"/"fromUid" and "tuid"/"toUid".
     */
    @SerializedName(value = "msg", alternate = "body")
    public String body = "";

    @SerializedName(value = "fuid", alternate = "fromUid")
    public String fromUid = "";

    @SerializedName(value = "tuid", alternate = "toUid")
    public String toUid = "";

    /**
     * Whole seconds: the default divides NetworkTime.currentTimeMillis() by 1000, and a successful
     * send replaces it with the server's "time" value.
     */
    @SerializedName(value = "createTime", alternate = "createTime")
    public long sendTime = NetworkTime.currentTimeMillis() / 1000;

    @SerializedName("msgType")
    public int msgType;

    @SerializedName("isRead")
    public int isRead = -1;

    public String imageUrl = "";
    public String bigPhoto = "";
    public String msgId = "";

    public int type; // 对应上面几种类型

    public String translate = "";

    /**
     * Holds one of the MESSAGE_*_SENSITIVE_WORDS values, where -1 means not yet checked.
     */
    public int hasSensitiveWords = -1; // 未检查，没有，有
    public int mImageProgress;
    public int mImageLoadedState = -1;

    public int isDelete = 0;

    public int mImageWidth = 300;
    public int mImageHeight = 300;

    public boolean isFixedHeight = false;

    public ChatMessageModel(int type) {
        this.type = type;
    }

    /**
     * Copies the content, addressing, image and sensitive-word fields; isRead, isDelete,
     * mImageProgress and isFixedHeight are not copied and keep their defaults in the new object.
     */
    public ChatMessageModel copy() {

        ChatMessageModel message = new ChatMessageModel(type);

        message.body = body;
        message.fromUid = fromUid;
        message.toUid = toUid;
        message.sendTime = sendTime;
        message.imageUrl = imageUrl;
        message.bigPhoto = bigPhoto;
        message.mImageWidth = mImageWidth;
        message.mImageHeight = mImageHeight;
        message.mImageLoadedState = mImageLoadedState;

        message.msgType = msgType;
        message.msgId = msgId;
        message.translate = translate;
        message.hasSensitiveWords = hasSensitiveWords;
        return message;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        // A null argument or one of another class throws inside the try and is swallowed, so
        // equals returns false; the same happens when a compared field is null.
        try {
            ChatMessageModel message = (ChatMessageModel) object;
            // Example: two messages with msgId "a1" are equal whatever their times; if either
            // msgId is empty, they must match on fromUid, toUid and sendTime instead.
            if (!StringUtils.isEmpty(msgId) && !StringUtils.isEmpty(message.msgId)) {
                isEquals = message.msgId.equals(msgId);
            } else {
                isEquals = message.fromUid.equals(fromUid) && message.toUid.equals(toUid) && message.sendTime == sendTime;
            }
        } catch (Exception ex) {
        }
        return isEquals;
    }

    /**
     * equals() may match on msgId alone or on sender, receiver and sendTime alone, and these
     * fields can change after insertion, so no field is shared by all equal messages; a constant
     * keeps hashing consistent with equals().
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the conversation partner: the receiver for a sent message, and otherwise the sender,
     * including for types that are neither sent nor received, such as MESSAGE_TYPE_TIME.
     */
    public String getOtherUid() {
        if (isSendMessage()) {
            return toUid;
        } else if (isReceiveMessage()) {
            return fromUid;
        }
        return fromUid;
    }

    public boolean isDelete() {
        return isDelete == MESSAGE_FLAG_DELETE;
    }

    public boolean isReceiveMessage() {
        return type == MESSAGE_TYPE_UNREAD || type == MESSAGE_TYPE_RECEIVE || type == MESSAGE_TYPE_VOICE_CALLS_RECEIVE;
    }

    public boolean isSendMessage() {
        return type == MESSAGE_TYPE_SEND_ING || type == MESSAGE_TYPE_SEND_SUCCESS ||
                type == MESSAGE_TYPE_SEND_FAIL || type == MESSAGE_TYPE_NOT_FRIENDS || type == MESSAGE_TYPE_VOICE_CALLS_SEND;
    }

    @Override
    public String toString() {
        return sendTime + " id:" + msgId + " from " + fromUid + " to " + toUid + " type = " + type + " msgType = " + msgType +
                " body = " + body + "  isDelete= " + isDelete + "   hasSensitiveWords= " + hasSensitiveWords;
    }
}
