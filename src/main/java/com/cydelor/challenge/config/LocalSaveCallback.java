/*
 * Last step of a server history load: once sensitive-word filtering finishes, it saves the merged
 * messages locally, records the synced time range and hands the list to the caller. The ids,
 * context, time bounds and callback all come from the ServerHistoryCallback fields.
 */
package com.cydelor.challenge.config;

import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.SensitiveWordFilter;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.List;

class LocalSaveCallback implements SensitiveWordFilter.SensitiveWordCallback {
    final ServerHistoryCallback outer;
    final List messages;

    LocalSaveCallback(ServerHistoryCallback outer, List finalList) {
        this.outer = outer;
        this.messages = finalList;
    }

    @Override
    public void onFiltered(String sensitiveWords) {

    }

    @Override
    public void onMessagesFiltered(List<ChatMessageModel> messagesFiltered) {
        // Stays 0 when the list is empty, which tells saveSyncTimes not to move the stored start
        // time.
        long localSaveEndTime = 0;
        if (!CollectionUtils.isEmpty(messages)) {
            LogUtils.logDebug("ChatMessage", "=========save to SQLite :====start=====");
            ChatUtils.logMessages(messages);
            LogUtils.logDebug("ChatMessage", "=========save to SQLite======end=====");
            // Uses the list given at construction, not the argument. Its last element is the
            // oldest, because mergeMessages sorts newest first on every path.
            ChatMessageModel chatMessageModel = (ChatMessageModel) messages.get(messages.size() - 1);
            localSaveEndTime = chatMessageModel.sendTime;
            MessageHelper.saveMessages(outer.selfId, outer.friendId, messages);
        }
        MessageHistory.saveSyncTimes(outer.context, outer.selfId, outer.friendId, outer.syncStartTime, outer.syncEndTime, outer.requestStart, outer.requestEnd, localSaveEndTime);
        // Delivered with true for the filtered flag after the save and the range update.
        outer.callback.onMessagesLoaded(messages, true);
    }
}
