/*
 * Loads one conversation's history by combining local storage with the chat server.
 * getMessageHistory reads local messages and reports them to the caller at once. syncWithServer
 * then compares their time span with the synced range stored in ChallengeConfig; if that range
 * covers the span it stops, otherwise it requests only the uncovered part. ServerHistoryCallback
 * merges the server and local lists with mergeMessages, and LocalSaveCallback saves them and calls
 * saveSyncTimes to widen the stored range. Message lists are kept newest first.
 */
package com.cydelor.challenge.config;

import android.content.Context;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessageHistory {

    /**
     * Keyed by the two user ids joined with no separator. appendCachedMessage only adds to lists
     * that already exist.
     */
    static Map<String, List<ChatMessageModel>> localMessageCache = new HashMap<>();

    /**
     * 根据不同类型的消息判断是否支持这种类型
     *
     * @param type 消息类型
     * @return 若支持返回true 表示支持
     */
    public static boolean isSupportedMessageType(int type) {
        // 708 is the only unsupported type; ServerHistoryCallback drops server messages of that
        // type.
        switch (type) {
            case 708:
                return false;
            default:
                return true;
        }
    }

    /**
     * 添加缓存消息
     *
     * @param context   上下文
     * @param myUid     我的用户ID
     * @param otherUid  另一个用户ID
     * @param cachedMsg 缓存的聊天消息
     */
    public static void appendCachedMessage(final Context context, String myUid, String otherUid, ChatMessageModel cachedMsg) {

        List<ChatMessageModel> messages = new ArrayList<>();
        // When no list is cached for the pair, the message is dropped rather than starting a new
        // list.
        if (localMessageCache.get(myUid + otherUid) != null) {
            messages = localMessageCache.get(myUid + otherUid);
            messages.add(cachedMsg);
            localMessageCache.put(myUid + otherUid, messages);
        }

    }

    /**
     * 获取聊天记录
     *
     * @param context    应用上下文
     * @param myUid      我的用户ID
     * @param otherUid   对方用户ID
     * @param endTime    结束时间戳
     * @param callback   消息历史回调
     * @param loadFromDb 是否从数据库加载历史记录
     */
    public static void getMessageHistory(final Context context, final String myUid, String otherUid, final long endTime,
                                         final MessageHelper.MessageListCallback callback, boolean loadFromDb) {
        // Any invalid argument, including a non-positive endTime, gives an empty, unfiltered list
        // through the callback when one exists.
        if (context == null || StringUtils.isEmpty(myUid) || StringUtils.isEmpty(otherUid) || callback == null || endTime <= 0) {
            if (callback != null) {
                callback.onMessagesLoaded(new ArrayList<>(), false);
            }
            return;
        }

        LogUtils.startTimer("getMessageHistory local");

        if (loadFromDb) {
            MessageHelper.loadMessageHistory(context, myUid, otherUid, 0, new MessageHelper.MessageListCallback() {
                @Override
                public void onMessagesLoaded(List<ChatMessageModel> messages, boolean isFiltered) {
                    // The first element is taken as the newest, so syncTime becomes the later of
                    // endTime and its send time. For example, endTime 100 with newest 150 gives
                    // 150.
                    long syncTime = endTime;
                    if (!CollectionUtils.isEmpty(messages)
                            && messages.get(0).sendTime > endTime) {
                        syncTime = messages.get(0).sendTime;
                    }
                    if (callback != null) {
                        // The caller gets local data first and may be called again by
                        // syncWithServer with merged or unchanged data.
                        callback.onMessagesLoaded(messages, isFiltered);
                    }
                    syncWithServer(context, myUid, otherUid, syncTime, callback, loadFromDb, messages);

                }
            });
        } else {
            // Starts one below endTime; on this path syncWithServer lowers its end bound by one
            // more.
            long syncTime = endTime - 1;
            MessageHelper.loadMessagesByTime(myUid, otherUid, syncTime, new MessageHelper.MessageListCallback() {
                @Override
                public void onMessagesLoaded(List<ChatMessageModel> result, boolean isSensitiveFiltered) {
                    if (callback != null) {
                        callback.onMessagesLoaded(result, isSensitiveFiltered);
                    }
                    syncWithServer(context, myUid, otherUid, syncTime, callback, loadFromDb, result);
                }
            });
        }


    }

    /**
     * 同步聊天记录到服务器
     *
     * @param context    应用上下文
     * @param myUid      我的用户ID
     * @param otherUid   对方用户ID
     * @param endTime    结束时间戳
     * @param callback   消息历史回调
     * @param loadFromDB 是否从数据库加载历史记录
     * @param localList  本地聊天列表
     */
    private static void syncWithServer(Context context, String myUid, String otherUid, long endTime,
                                       MessageHelper.MessageListCallback callback, boolean loadFromDB, List<ChatMessageModel> localList) {

        // When there are no local messages, the request end defaults to the passed time and the
        // start stays 0, which asks for everything.
        long localEndTime = endTime;
        LogUtils.logDebug("ChatMessage", "get local end time :" + endTime);

        LogUtils.endTimer("getMessageHistory local");
        LogUtils.logDebug("ChatMessage", "=========result : local====start=====");
        ChatUtils.logMessages(localList);
        LogUtils.logDebug("ChatMessage", "=========result : local=====end====");


        long syncStartTime = ChallengeConfig.getMessageListStartTime(context, myUid, otherUid);
        long syncEndTime = ChallengeConfig.getMessageListEndTime(context, myUid, otherUid);

        LogUtils.logDebug("ChatMessage", "sync start time :" + syncStartTime);
        LogUtils.logDebug("ChatMessage", "sync end time :" + syncEndTime);
        long startTime = 0;
        if (!CollectionUtils.isEmpty(localList)) {
            startTime = localList.get(localList.size() - 1).sendTime; // 取最老一条消息时间戳
            localEndTime = localList.get(0).sendTime; // 取最新一条消息时间戳
            // The end bound never falls below the passed time.
            if (localEndTime < endTime) {
                localEndTime = endTime;
            }

            // The ends above are read before this sort, so they rely on the list already arriving
            // newest first.
            sortByTime(localList);

            // Example: stored range 100 to 500, local messages 200 to 400 and endTime 300. Since
            // 400 <= 500 and 200 >= 100, local data is returned and no request is made.
            if (localEndTime <= syncEndTime && startTime >= syncStartTime) {
                // 本地可以取到相应数据 不需要服务器请求，直接返回本地数据
                callback.onMessagesLoaded(localList, false);
                return;
            }


            if (startTime >= syncStartTime) { // 若 本地最老的数据 大于 上次同步的区间左端点时间 则使用当前记录作为左端点，避免重复同步
                startTime = syncEndTime;
            }

            if (localEndTime <= syncEndTime) { //若 本地最新的数据 小于 上次同步的区间右端点时间 则使用当前记录作为左端点，避免重复同步
                // Examples with stored range 100 to 500: local 200 to 600 requests 500 to 600, and
                // local 50 to 400 requests 50 to 100, so only the part outside the stored range is
                // fetched.
                localEndTime = syncStartTime;
            }
        }

        // ServerHistoryCallback.onAfter ends this timer when the request completes.
        LogUtils.startTimer("getMessageHistory server");
        if (!loadFromDB) {
            localEndTime = localEndTime - 1;
        }
        // 无用户单独消息处理
        if (otherUid.equals("systemUser")) {
            // No request is made for this id, and the caller keeps only the local result it
            // already received.
            return;
        }

        // 查询聊天记录
        LogUtils.logDebug("ChatMessage", "request message from " + startTime + " to " + localEndTime);
        long finalLocalEndTime = localEndTime;
        long finalStartTime = startTime;
        String path = UserManager.signUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/detail/%s", myUid, otherUid));
        // ServerHistoryCallback receives both the request bounds and the stored range so that
        // saveSyncTimes can widen the range later.
        ApiFactory.createApiService().getChatMessageDetail(myUid, otherUid, startTime,
                finalLocalEndTime,
                myUid,
                path).enqueue(new ServerHistoryCallback(context, myUid, otherUid, finalStartTime, localList,
                syncStartTime, syncEndTime, finalLocalEndTime, callback));
    }

    /**
     * 合并本地和服务器上的聊天消息
     *
     * @param context     应用上下文
     * @param myUid       我的用户ID
     * @param otherUid    对方用户ID
     * @param requestTime 请求时间戳
     * @param localList   本地聊天列表
     * @param remoteList  服务器上的聊天列表
     * @return 合并后的聊天列表
     */
    public static List<ChatMessageModel> mergeMessages(Context context, String myUid, String otherUid, long requestTime,
                                                       List<ChatMessageModel> localList, List<ChatMessageModel> remoteList) {
        if (localList == null) {
            localList = new ArrayList<>();
        }
        if (remoteList == null) {
            remoteList = new ArrayList<>();
        }

        // requestTime 0 means the whole history was asked for, so the send time of the last remote
        // element is saved as the start of the synced range.
        if (requestTime == 0 && remoteList.size() > 0) {
            LogUtils.logDebug("ChatMessage", "save sync start time  " + myUid + "  whit " + otherUid + " : " + remoteList.get(remoteList.size() - 1).sendTime);

            ChallengeConfig.updateMessageListStartTime(context, myUid, otherUid, remoteList.get(remoteList.size() - 1).sendTime);
        }

        if (CollectionUtils.isEmpty(localList)) {
            sortByTime(remoteList);
            return remoteList;
        }

        if (CollectionUtils.isEmpty(remoteList)) {
            sortByTime(localList);
            return localList;
        }

        // Starts from all server messages. A local message equal to a server one only lends it the
        // large image and size fields, and local messages with no match are added. For example, 3
        // server and 2 local messages with one match give 4.
        List<ChatMessageModel> finalList = new ArrayList<>(remoteList);
        // 本地缓存的 包括了图书等大图信息
        for (ChatMessageModel local : localList) {
            boolean isExist = false;
            for (int i = 0; i < remoteList.size(); i++) {
                ChatMessageModel server = remoteList.get(i);
                if (server.equals(local)) {
                    // The server object is changed in place, and finalList holds the same object,
                    // so the copied fields show up in the result.
                    server.bigPhoto = local.bigPhoto;
                    server.mImageWidth = local.mImageWidth;
                    server.mImageHeight = local.mImageHeight;
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                finalList.add(local);
            }
        }
        sortByTime(finalList);

        return finalList;
    }

    /**
     * 保存同步的时间
     *
     * @param context          应用上下文
     * @param myUid            我的用户ID
     * @param otherUid         对方用户ID
     * @param localStartTime   本地开始时间戳
     * @param localEndTime     本地结束时间戳
     * @param requestStartTime 从服务器请求的开始时间戳
     * @param requestEndTime   从服务器请求的结束时间戳
     * @param localSaveEndTime 本地保存消息的结束时间戳
     */
    static void saveSyncTimes(Context context, String myUid, String otherUid, long localStartTime, long localEndTime, long requestStartTime, long requestEndTime, long localSaveEndTime) {
        // 存储同步时间范围
        if (requestEndTime >= localEndTime) {
            // The stored end never moves back: it is replaced only by a request end at or after
            // it.
            ChallengeConfig.updateMessageListEndTime(context, myUid, otherUid, requestEndTime);
            LogUtils.logDebug("ChatMessage", "save sync end time  " + myUid + "  whit " + otherUid + " : " + requestEndTime);
        }

        //requestStartTime ==0 从服务器请求本地所有数据
        if (requestStartTime == 0 || localStartTime == 0) {
            if (localSaveEndTime != 0) { //上次同步到的时候 有服务器返回数据才进行更新
                // This is the oldest saved message time, as passed by LocalSaveCallback.
                ChallengeConfig.updateMessageListStartTime(context, myUid, otherUid, localSaveEndTime);
                LogUtils.logDebug("ChatMessage", "save sync start time  " + myUid + "  whit " + otherUid + " : " + localSaveEndTime);
            }

        } else {
            // With both values set, the start only moves earlier. For example, stored 200 and
            // request 150 gives 150, while request 250 leaves 200.
            if (requestStartTime < localStartTime) {
                ChallengeConfig.updateMessageListStartTime(context, myUid, otherUid, requestStartTime);
                LogUtils.logDebug("ChatMessage", "save sync start time " + myUid + "  whit " + otherUid + " : " + requestStartTime);
            }
        }
    }

    /**
     * 按时间排序消息
     *
     * @param remoteList 待排序的聊天列表
     */
    private static void sortByTime(List<ChatMessageModel> remoteList) {
        // Sorts newest first. Equal send times fall back to the time parsed from msgId, and
        // messages without an id go after those that have one.
        Collections.sort(remoteList, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                if (o2.sendTime == o1.sendTime) {
                    if (StringUtils.isEmpty(o1.msgId)) {
                        return StringUtils.isEmpty(o2.msgId) ? 0 : 1;
                    }
                    if (StringUtils.isEmpty(o2.msgId)) {
                        return -1;
                    }
                    long time = MessageHelper.parseTimestampFromId(o2.msgId) - MessageHelper.parseTimestampFromId(o1.msgId);
                    // Long.signum keeps the sign of the long difference instead of narrowing it to
                    // int.
                    return Long.signum(time);
                }
                long time = o2.sendTime - o1.sendTime;
                return Long.signum(time);
            }
        });
    }

}
