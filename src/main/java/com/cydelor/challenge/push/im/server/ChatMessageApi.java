/*
 * Sends one chat message to the server through one of two endpoints, a regular "send" path and a
 * "sendold" path, and reports the outcome through SendCallback. Both methods follow the same
 * order: mark the message as sending, build the URL through UserManager.signUrl from the sender
 * and receiver ids, reject an empty body, record a user event for chat-like or gift message types,
 * then post the body, chat type, device language, message id and message type. Success, failure
 * and any other response code each map to one onResult call. A null callback is allowed and is
 * skipped.
 */
package com.cydelor.challenge.push.im.server;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.utils.StringUtils;

import java.util.Locale;

public class ChatMessageApi {

    /**
     * 发送信息
     */
    public static void sendChatMessage(final ChatMessageModel message, final int chatType, final SendCallback callback) {

        // The message is marked as sending before any check, so it keeps that state even when the
        // empty-body check below returns early.
        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
        String url = UserManager.signUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/send/%s", message.fromUid, message.toUid));

        if (StringUtils.isEmpty(message.body)) {
            if (callback != null) {
                // Code 1000 is produced locally for an empty body, and no request is made.
                callback.onResult(false, "body is empty", 1000);
            }
            return;
        }

        int msgType = message.msgType;

        // Text, image, voice and GIF messages log "send_message", the two gift types log
        // "send_gift", and any other msgType logs nothing. These branches read the current user's
        // uid, so a current user must exist for those types.
        switch (msgType) {
            case FireBaseMessage.MESSAGE_TYPE_CHAT:
            case FireBaseMessage.MESSAGE_TYPE_IMAGE:
            case FireBaseMessage.MESSAGE_TYPE_VOICE:
            case FireBaseMessage.MESSAGE_TYPE_GIF:
                UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "send_message");
                break;
            case FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT:
            case FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE:
                UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "send_gift");
                break;
        }

        // Only the language part of the default locale is sent, for example "en" for an English
        // locale.
        String lang = Locale.getDefault().getLanguage();

        RequestParams params = new RequestParams();
        params.put("msg", message.body);
        params.put("chatType", chatType);
        params.put("lang", lang);
        params.put("msgId", message.msgId);
        params.put("msgType", message.msgType);

        // The sender id is passed twice, as the path sender and again in a later argument,
        // together with the URL built above.
        ApiFactory.createApiService().sendChatMessage(message.fromUid,
                message.toUid,
                params.get(),
                message.fromUid,
                url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> response) {
                        if (callback != null) {
                            // On success the callback receives the response's data string, which
                            // ChatMessageSender parses as JSON for the server time and message id.
                            callback.onResult(true, response.data, response.code);
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(false, msg, code);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> response) {
                        if (callback != null) {
                            // A response with a code that ApiCallback does not treat as success is
                            // reported as a failure, carrying the server's data and code.
                            callback.onResult(false, response.data, response.code);
                        }
                    }
                });
    }


    /**
     * Same steps as sendChatMessage, but against the "sendold" endpoint; ChatMessageSender chooses
     * it when chatType is 2.
     */
    public static void sendOldChatMessage(final ChatMessageModel message, final int chatType, final SendCallback callback) {

        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;

        String url = UserManager.signUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/sendold/%s", message.fromUid, message.toUid));

        if (StringUtils.isEmpty(message.body)) {
            if (callback != null) {
                callback.onResult(false, "body is empty", 1000);
            }
            return;
        }

        int msgType = message.msgType;

        switch (msgType) {
            case FireBaseMessage.MESSAGE_TYPE_CHAT:
            case FireBaseMessage.MESSAGE_TYPE_IMAGE:
            case FireBaseMessage.MESSAGE_TYPE_VOICE:
            case FireBaseMessage.MESSAGE_TYPE_GIF:
                UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "send_message");
                break;
            case FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT:
            case FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE:
                UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "send_gift");
                break;
        }

        String lang = Locale.getDefault().getLanguage();

        RequestParams params = new RequestParams();
        params.put("msg", message.body);
        params.put("chatType", chatType);
        params.put("lang", lang);
        params.put("msgId", message.msgId);
        params.put("msgType", message.msgType);

        ApiFactory.createApiService().sendOldChatMessage(message.fromUid,
                message.toUid,
                params.get(),
                message.fromUid,
                url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(false, msg, code);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> response) {
                        if (callback != null) {
                            callback.onResult(false, response.data, response.code);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<String> response) {
                        if (callback != null) {
                            callback.onResult(true, response.data, response.code);
                        }
                    }
                });

    }

    /**
     * Receives the final result: a success flag, a text (the response data or error message) and a
     * code (the server code, the failure code, or 1000 for an empty body).
     */
    public interface SendCallback {
        void onResult(boolean success, String msg, int errorCode);
    }
}
