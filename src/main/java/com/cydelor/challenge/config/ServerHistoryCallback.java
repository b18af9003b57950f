/*
 * Handles the server reply to one history request started by MessageHistory.syncWithServer. On
 * success it converts the server messages, merges them with the local list and passes the result
 * through sensitive-word filtering to LocalSaveCallback, which saves and delivers it. On any other
 * code or on failure, the caller gets the local list unchanged.
 */
package com.cydelor.challenge.config;

import android.content.Context;

import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.SensitiveWordFilter;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

final class ServerHistoryCallback extends ApiCallback<BaseResponseModel<List<FireBaseMessage>>> {
    final Context context;
    final String selfId, friendId;
    /**
     * Bounds of this request: requestStart is the start time sent to the server and requestEnd is
     * the end bound.
     */
    final long requestStart, requestEnd;
    final List localList;
    /**
     * Stored synced range read before the request; saveSyncTimes uses it to decide whether to
     * widen the range.
     */
    final long syncStartTime;
    final long syncEndTime;
    final MessageHelper.MessageListCallback callback;

    /**
     * Argument order differs from field order: requestEnd comes after syncEndTime, just before the
     * callback.
     */
    ServerHistoryCallback(Context context, String selfId, String friendId, long requestStart, List localList, long syncStartTime, long syncEndTime, long requestEnd, MessageHelper.MessageListCallback callback) {
        this.context = context;
        this.selfId = selfId;
        this.friendId = friendId;
        this.requestStart = requestStart;
        this.localList = localList;
        this.syncStartTime = syncStartTime;
        this.syncEndTime = syncEndTime;
        this.requestEnd = requestEnd;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(BaseResponseModel<List<FireBaseMessage>> model) {
        LogUtils.logDebug("ChatMessage", "=========result : server=====start====");
        List<ChatMessageModel> messages = new ArrayList<>();
        if (!CollectionUtils.isEmpty(model.data)) {
            for (FireBaseMessage messageInfo : model.data) {
                final ChatMessageModel chatMessageModel = MessageHelper.toChatMessageModel(context, messageInfo);
                // Drops messages that fail conversion and messages of an unsupported type.
                if (chatMessageModel != null && MessageHistory.isSupportedMessageType(messageInfo.msgType)) {
                    messages.add(chatMessageModel);
                }
            }
        }

        ChatUtils.logMessages(messages);
        LogUtils.logDebug("ChatMessage", "=========result : server=====end====");
        // A requestStart of 0 lets mergeMessages record the oldest server time as the synced
        // start.
        List<ChatMessageModel> finalList = MessageHistory.mergeMessages(context, selfId, friendId, requestStart, localList, messages);
        //先过滤关键字在保存到数据库
        SensitiveWordFilter.replaceSensitiveWordsInMessages(finalList, '*', 1, new LocalSaveCallback(this, finalList));
    }

    @Override
    protected void onOtherCode(BaseResponseModel<List<FireBaseMessage>> model) {
        // A non-success code leaves the stored range untouched and returns local data marked as
        // unfiltered.
        callback.onMessagesLoaded(localList, false);
    }

    @Override
    protected void onFail(int code, String msg) {
        callback.onMessagesLoaded(localList, false);
    }

    @Override
    protected void onAfter() {
        LogUtils.endTimer("getMessageHistory server");
    }
}
