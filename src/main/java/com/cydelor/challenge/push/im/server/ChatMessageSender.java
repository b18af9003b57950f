/*
 * Drives sending a chat message: it logs a user event, uploads a local voice or image file first
 * when needed, calls ChatMessageApi, and writes the result back onto the message. A successful
 * upload rewrites the body to the server's returned data and calls sendMessage again, so an
 * uploaded voice or image message passes through sendMessage twice. After each send or failed
 * upload, the message's type becomes MESSAGE_TYPE_SEND_SUCCESS or MESSAGE_TYPE_SEND_FAIL and
 * PushMessageHandler listeners are notified. MessageHelper.updateMessageById then receives a copy
 * taken before the call together with the changed message. chatType 2 selects the "sendold"
 * endpoint; any other value selects the regular one.
 */
package com.cydelor.challenge.push.im.server;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.transfer.ProgressManager;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.network.FormDataBuilder;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender {

    /**
     * 发送消息
     * 开始发送文本信息
     *
     * @param message  一条普通文本
     * @param chatType 发送类型
     */
    public static void sendMessage(ChatMessageModel message, int chatType) {

        // Without a current user, nothing is sent and the message is left unchanged.
        if (UserManager.getInstance().getCurrentUser() == null) {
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

        // A voice body is JSON with "url" and "length", both read as strings, and the length must
        // be a decimal integer string.
        if (msgType == FireBaseMessage.MESSAGE_TYPE_VOICE) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(message.body);
                String url = jsonObject.getString("url");
                int length = Integer.parseInt(jsonObject.getString("length"));
                // A local path means the voice file still has to be uploaded
                if (!url.contains("http") && url.contains("storage")) {
                    // If the returned reference contains "http", the next pass through sendMessage
                    // skips this branch and sends the message directly.
                    uploadVoice(message, url, length, chatType);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
            // An image with no body has not been uploaded yet, so it is uploaded from bigPhoto; if
            // bigPhoto is also empty, the method returns without sending or notifying anyone.
            if (StringUtils.isEmpty(message.body)) {
                if (!StringUtils.isEmpty(message.bigPhoto)) {
                    uploadImage(message, message.bigPhoto, chatType);
                }
                return;
            }
        }

        // chatType 2 goes to the "sendold" endpoint; all other values use the regular one.
        if (chatType == 2) {
            resendMessageRequest(message, chatType);
        } else {
            sendMessageRequest(message, chatType);
        }
    }

    /**
     * 开始发送信息（文本，会话）
     */
    private static void sendMessageRequest(final ChatMessageModel message, final int chatType) {

        // The copy is taken before ChatMessageApi marks the message as sending, so it keeps the
        // fields as they were when this call started, including any msgId and sendTime that a
        // success may overwrite.
        final ChatMessageModel origin = message.copy();
        ChatMessageApi.sendChatMessage(message, chatType, new ChatMessageApi.SendCallback() {
            @Override
            public void onResult(boolean success, String msg, int errorCode) {
                if (success) {
                    try {
                        if (!StringUtils.isEmpty(msg)) {
                            // Example: data {"time":"1234","msgId":"m9"} sets sendTime to 1234 and
                            // msgId to "m9", with "0" passed as the fallback for time. sendTime is
                            // assigned first, so data that is not JSON, or a time that is not a
                            // number, leaves both fields unchanged.
                            String time = JsonUtils.getString(new JSONObject(msg), "time", "0");
                            String messageId = JsonUtils.getString(new JSONObject(msg), "msgId", "");
                            message.sendTime = Long.parseLong(time);
                            message.msgId = messageId;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The message is marked sent even when the response data could not be parsed.
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                    if (PushMessageHandler.hasListeners()) {
                        PushMessageHandler.notifySendSuccess(message);
                    }

                    // Runs whether or not any listeners are registered, so the stored record is
                    // updated either way.
                    MessageHelper.updateMessageById(message.fromUid, message.toUid, origin, message);

                } else {
                    // Failure covers an empty body (code 1000), transport failures and unexpected
                    // server codes, and the code is passed to listeners unchanged.
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (PushMessageHandler.hasListeners()) {
                        PushMessageHandler.notifyListenersError(errorCode, message);
                    }
                    MessageHelper.updateMessageById(message.fromUid, message.toUid, origin, message);
                }
            }
        });
    }

    /**
     * Same as sendMessageRequest, except that it calls the "sendold" endpoint through
     * ChatMessageApi.sendOldChatMessage.
     */
    private static void resendMessageRequest(final ChatMessageModel message, final int chatType) {

        final ChatMessageModel origin = message.copy();
        ChatMessageApi.sendOldChatMessage(message, chatType, new ChatMessageApi.SendCallback() {
            @Override
            public void onResult(boolean success, String msg, int errorCode) {
                if (success) {
                    try {
                        if (!StringUtils.isEmpty(msg)) {
                            String time = JsonUtils.getString(new JSONObject(msg), "time", "0");
                            String messageId = JsonUtils.getString(new JSONObject(msg), "msgId", "");
                            message.sendTime = Long.parseLong(time);
                            message.msgId = messageId;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                    if (PushMessageHandler.hasListeners()) {
                        PushMessageHandler.notifySendSuccess(message);
                    }

                    MessageHelper.updateMessageById(message.fromUid, message.toUid, origin, message);

                } else {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (PushMessageHandler.hasListeners()) {
                        PushMessageHandler.notifyListenersError(errorCode, message);
                    }
                    MessageHelper.updateMessageById(message.fromUid, message.toUid, origin, message);
                }
            }
        });
    }

    /**
     * Sends straight through ChatMessageApi with the caller's callback. There is no current-user
     * check, no upload step and no success or failure state written here, so the caller must
     * handle the result.
     */
    public static void sendMessageWithCallback(ChatMessageModel message, int chatType, final ChatMessageApi.SendCallback callback) {
        if (chatType == 2) {
            ChatMessageApi.sendOldChatMessage(message, chatType, callback);
        } else {
            ChatMessageApi.sendChatMessage(message, chatType, callback);
        }
    }


    /**
     * 上传图片
     *
     * @param message
     * @param imagePath
     */
    public static void uploadImage(final ChatMessageModel message, String imagePath, int chatType) {
        // Uploads with no group id.
        uploadImageFile(message, imagePath, null, chatType);
    }

    /**
     * 上传图片
     *
     * @param message
     * @param path
     * @param groupId
     */
    public static void uploadImageFile(final ChatMessageModel message, String path, String groupId, final int chatType) {
        // An empty path, or a path with no file, reports error 100 to listeners and returns; the
        // message's type and its stored record are left as they are.
        if (StringUtils.isEmpty(path)) {
            if (PushMessageHandler.hasListeners()) {
                PushMessageHandler.notifyListenersError(100, message);
            }
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            if (PushMessageHandler.hasListeners()) {
                PushMessageHandler.notifyListenersError(100, message);
            }
            return;
        }

        // Snapshot for updateMessageById, taken before any callback changes the message.
        final ChatMessageModel messageTemp = message.copy();

        String uid = message.fromUid;

        String urlPath = String.format("/v-upload/%s/%s/file", "v1", message.fromUid);

        // The file is sent as a single multipart form part named "file", under its own file name;
        // ProgressManager builds the request body from the path.
        RequestBody fileBody = ProgressManager.createUploadBody(path);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", dir.getName(), fileBody);

        // The second argument is 0 for images here and 1 in uploadVoice.
        ApiFactory.createApiService().uploadFile(message.fromUid,
                0,
                groupId,
                builder.build().parts(),
                uid,
                UserManager.buildSelfieUrl(urlPath))
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onFail(int code, String msg) {

                        // Each upload failure, whether from transport, an unexpected code or empty
                        // data, marks the message failed and reports code 500 whatever the server
                        // returned.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (PushMessageHandler.hasListeners()) {
                            PushMessageHandler.notifyListenersError(500, message);
                        }

                        MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);

                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> response) {
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (PushMessageHandler.hasListeners()) {
                            PushMessageHandler.notifyListenersError(500, message);
                        }
                        MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<String> response) {
                        if (StringUtils.isEmpty(response.data)) {
                            message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                            if (PushMessageHandler.hasListeners()) {
                                PushMessageHandler.notifyListenersError(500, message);
                            }
                            MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);
                        } else {
                            // The returned data replaces the body and the message is sent again;
                            // because the body is now non-empty, sendMessage goes straight to the
                            // request instead of uploading again.
                            message.body = response.data;
                            sendMessage(message, chatType);
                        }
                    }
                });
    }

    /**
     * Uploads a recorded voice file and, on success, rebuilds the body as JSON holding the
     * server's returned data as the url plus the given length, then sends again.
     */
    public static void uploadVoice(final ChatMessageModel message, String path, final int length, final int chatType) {

        new File(path);
        final ChatMessageModel messageTemp = message.copy();

        String uid = message.fromUid;
        String urlPath = String.format("/v-upload/%s/%s/file", "v1", message.fromUid);

        // FormDataBuilder builds the multipart body from the path, in a part named "file".
        FormDataBuilder formDataBuilder = FormDataBuilder.create();
        formDataBuilder.addFile("file", path);

        ApiFactory.createApiService().uploadFile(message.fromUid,
                1,
                null,
                formDataBuilder.build().parts(),
                uid,
                UserManager.buildSelfieUrl(urlPath))
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> response) {
                        if (StringUtils.isEmpty(response.data)) {
                            message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                            if (PushMessageHandler.hasListeners()) {
                                PushMessageHandler.notifyListenersError(500, message);
                            }
                            MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);
                            return;
                        }
                        // The length is stored as a string, so a length of 12 gives "length":"12",
                        // which matches sendMessage reading it with getString and parseInt.
                        message.msgType = FireBaseMessage.MESSAGE_TYPE_VOICE;
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put("url", response.data);
                        hashMap.put("length", length + "");
                        JSONObject object = new JSONObject(hashMap);
                        message.body = object.toString();
                        sendMessage(message, chatType);
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (PushMessageHandler.hasListeners()) {
                            PushMessageHandler.notifyListenersError(500, message);
                        }
                        MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> response) {
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (PushMessageHandler.hasListeners()) {
                            PushMessageHandler.notifyListenersError(500, message);
                        }
                        MessageHelper.updateMessageById(message.fromUid, message.toUid, messageTemp, message);
                    }
                });
    }

    /**
     * Builds an id from "00", four characters drawn from the 62 digits and letters, a hyphen and
     * the current time in milliseconds; for example "00aZ3k-" followed by the millisecond count.
     */
    public static String generateMessageId() {
        Random random = new Random();
        String str = "";
        String string = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int len = string.length();
        for (int i = 0; i < 4; i++) {
            str += string.charAt(random.nextInt(len));
        }
        return "00" + str + "-" + System.currentTimeMillis();
    }

}
