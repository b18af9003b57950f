/*
 * Keeps one row per user-friend chat, keyed by "<userID>_<friendUID>" in chat_id, holding the
 * latest message of that chat. saveOrUpdateMessageHistory writes a message only when it is at
 * least as new as the stored one; its list form picks the newest of a batch and passes it on.
 * getLastMessage reads the row back as a ChatMessageModel. syncLastMsgHistory copies the stored
 * message into a MatchUser's recentMsg. removeMessageHistory clears the row, either
 * unconditionally or only when the given message equals the stored one.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LatestMessageHistoryUtil {

    private static final String TAG = LatestMessageHistoryUtil.class.getSimpleName();
    private static final int MAX_LIMIT = 20;

    public static String getTableName() {
        return TableColumnUtils.pluralize(LocalOpenHelper.LatestChatMessageHistory.class.getSimpleName());
    }

    /**
     * Builds the chat_id key, e.g. ("u1","f9") gives "u1_f9". An empty part gives "", which
     * matches no row written here, because the save methods reject empty ids.
     */
    public static String getUniqueId(String userID, String friendUID) {
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(friendUID)) {
            return userID + "_" + friendUID;
        }
        return "";
    }

    /**
     * Builds an ORDER BY clause, e.g. ("createTime", false) gives "createTime desc".
     */
    private static String getOrderBy(String column, boolean asc) {
        return String.format("%s %s", column, asc ? "asc" : "desc");
    }

    /**
     * Upserts with an age check: a missing row is inserted, and an existing row is replaced only
     * by a message at least as new. An older message is dropped without any write.
     */
    public static void saveOrUpdateMessageHistory(String userID, String friendUID, ChatMessageModel chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            return;
        }
        LogUtils.logDebug(TAG, "saveOrUpdateMessageHistory: userID = " +
                userID + ", friendUID = " + friendUID + ", chatMessageModel = " + chatMessageModel.toString());
        String unique = getUniqueId(userID, friendUID);
        String selection = "chat_id = ?";

        String[] selectionArgs = {unique};
        LogUtils.logDebug(TAG, "saveOrUpdateMessageHistory: selection = " + selection);
        LogUtils.logDebug(TAG, "saveOrUpdateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs, null, null);
            ContentValues values = new ContentValues();
            // Stores createTime as the decimal text of sendTime and reads it back with getLong
            // when comparing, so both sides of the comparison below are longs.
            values.put("createTime", String.valueOf(chatMessageModel.sendTime));
            values.put("chat_id", unique);
            values.put("fuid", chatMessageModel.fromUid);
            values.put("tuid", chatMessageModel.toUid);
            values.put("msg", chatMessageModel.body);
            values.put("msgType", chatMessageModel.msgType);
            values.put("sendType", chatMessageModel.type);
            values.put("isRead", chatMessageModel.isRead);
            values.put("bigPhoto", chatMessageModel.bigPhoto);
            values.put("imageWidth", chatMessageModel.mImageWidth);
            values.put("imageHeight", chatMessageModel.mImageHeight);
            values.put("imageUrl", chatMessageModel.imageUrl);
            values.put("msgId", chatMessageModel.msgId);
            if (cursor.moveToNext()) {
                long oldTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                String oldMsgId = cursor.getString(cursor.getColumnIndex("msgId"));

                // Only replace the stored message with a newer one; same-time messages are ordered by their ids.
                if (chatMessageModel.sendTime > oldTime) {
                    DBHelper.getInstance().update(getTableName(), selection, selectionArgs, values);
                } else if (chatMessageModel.sendTime == oldTime && !TextUtils.isEmpty(chatMessageModel.msgId)
                        && !TextUtils.isEmpty(oldMsgId)) {
                    // For equal send times, the ids decide. Ids parsing to 7 (new) and 7 (old)
                    // still update, since >= lets the later arrival win, while 6 against 7 leaves
                    // the row. With an empty msgId on either side, a tie never updates.
                    long newTimeStamp = MessageHelper.parseTimestampFromId(chatMessageModel.msgId);
                    long timeStamp = MessageHelper.parseTimestampFromId(oldMsgId);

                    if (newTimeStamp >= timeStamp) {
                        DBHelper.getInstance().update(getTableName(), selection, selectionArgs, values);
                    }
                }

            } else {
                LogUtils.logDebug(TAG, "saveOrUpdateMessageHistory: do insert ");
                DBHelper.getInstance().insert(getTableName(), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * No input check: an empty id yields the key "", which matches no stored row, so the result is
     * null. Ordering by createTime descending with limit "0,1" means the first row is the newest
     * and is returned at once; no row gives null. Only NullPointerException is caught; other
     * exceptions propagate after the cursor is closed.
     */
    public static ChatMessageModel getLastMessage(String userID, String friendUID) {
        Cursor cursor = null;
        try {
            String selection = "chat_id = ?";
            String[] selectionArgs = {getUniqueId(userID, friendUID)};
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs,
                    getOrderBy("createTime", false), getLimit(0, 1));
            while (cursor.moveToNext()) {
                return getChatMessageModel(cursor);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }


    public static void removeMessageHistory(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return;
        }
        LogUtils.logDebug(TAG, "removeMessageHistory: userID = " + userID + ", friendUID = " + friendUID);
        String selection = "chat_id = ?";
        String[] selectionArgs = {getUniqueId(userID, friendUID)};
        DBHelper.getInstance().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Builds an "offset,count" string from a page number and size: (0,1) gives "0,1" and (2,20)
     * gives "40,20".
     */
    private static String getLimit(int pageNo, int pageSize) {
        return String.format(Locale.US, "%d,%d", (pageNo * pageSize), pageSize);
    }

    /**
     * Copies every stored column except chat_id and msgId into a new model; msgId is not read
     * here.
     */
    private static ChatMessageModel getChatMessageModel(Cursor cursor) {
        ChatMessageModel model = new ChatMessageModel(0);
        model.sendTime = (cursor.getLong(cursor.getColumnIndex("createTime")));
        model.fromUid = (cursor.getString(cursor.getColumnIndex("fuid")));
        model.toUid = (cursor.getString(cursor.getColumnIndex("tuid")));
        model.body = (cursor.getString(cursor.getColumnIndex("msg")));
        model.msgType = (cursor.getInt(cursor.getColumnIndex("msgType")));
        model.type = (cursor.getInt(cursor.getColumnIndex("sendType")));
        model.isRead = (cursor.getInt(cursor.getColumnIndex("isRead")));
        model.bigPhoto = (cursor.getString(cursor.getColumnIndex("bigPhoto")));
        model.mImageWidth = (cursor.getInt(cursor.getColumnIndex("imageWidth")));
        model.mImageHeight = (cursor.getInt(cursor.getColumnIndex("imageHeight")));
        model.imageUrl = (cursor.getString(cursor.getColumnIndex("imageUrl")));
        return model;
    }

    /**
     * Merges the stored latest message into the user in place. sendType is always overwritten when
     * a row exists. recentMsg is created if absent; otherwise it is updated only when the stored
     * time is strictly later. For example, recentMsg.createTime 900 against stored 1000 copies the
     * row, while 1000 against 1000 keeps the user's own message. With no row, the user is
     * unchanged.
     */
    public static void syncLastMsgHistory(String userId, MatchUser user) {
        String selection = "chat_id = ?";
        String[] selectionArgs = {getUniqueId(userId, user.uid)};
        LogUtils.logDebug(TAG, "syncLatestMsgListHistory: selection = " + selection);
        LogUtils.logDebug(TAG, "syncLatestMsgListHistory: selectionArgs = " + Arrays.toString(selectionArgs) + user.userName);
        Cursor cursor = null;
        try {
            LogUtils.logDebug("syncLatestMsgListHistory1:", (getTableName() + ":" + selection + selectionArgs + ":" + getOrderBy("createTime", false) + ":" + getLimit(0, 1)));
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs,
                    getOrderBy("createTime", false), getLimit(0, 1));
            LogUtils.logDebug(TAG, "syncLatestMsgListHistory: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                ChatMessageModel chatMessageModel = getChatMessageModel(cursor);
                user.sendType = chatMessageModel.type;
                if (null == user.recentMsg) {
                    user.recentMsg = new FireBaseMessage();
                    user.recentMsg.fromUid = chatMessageModel.fromUid;
                    user.recentMsg.toUid = chatMessageModel.toUid;
                    user.recentMsg.createTime = chatMessageModel.sendTime;
                    user.recentMsg.body = chatMessageModel.body;
                    user.recentMsg.isRead = chatMessageModel.isRead;
                    user.recentMsg.msgType = chatMessageModel.msgType;
                } else {
                    if (chatMessageModel.sendTime > user.recentMsg.createTime) {
                        user.recentMsg.fromUid = chatMessageModel.fromUid;
                        user.recentMsg.toUid = chatMessageModel.toUid;
                        user.recentMsg.createTime = chatMessageModel.sendTime;
                        user.recentMsg.body = chatMessageModel.body;
                        user.recentMsg.isRead = chatMessageModel.isRead;
                        user.recentMsg.msgType = chatMessageModel.msgType;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Applies syncLastMsgHistory to each user in list order, changing the MatchUser objects in the
     * caller's list; one query runs per user.
     */
    public static void syncLatestMsgListHistory(String userId, List<MatchUser> matchUsers) {
        if (CollectionUtils.isEmpty(matchUsers)) {
            return;
        }
        LogUtils.logDebug(TAG, "syncLatestMsgListHistory: matchUsers size = " + matchUsers.size());
        for (int i = 0; i < matchUsers.size(); i++) {
            syncLastMsgHistory(userId, matchUsers.get(i));
        }
    }

    /**
     * Clears the chat's row only when the given message equals the stored last one per
     * ChatMessageModel.equals. A missing row or a different message leaves the table untouched.
     */
    public static void removeMessageHistory(String userID, String friendUID, ChatMessageModel chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            return;
        }

        ChatMessageModel lastMessage = getLastMessage(userID, friendUID);
        if (lastMessage == null) {
            return;
        }

        if (chatMessageModel.equals(lastMessage)) {
            removeMessageHistory(userID, friendUID);
        }
    }

    /**
     * Sorts the caller's list in place, so its order changes as a side effect, then saves only the
     * first element. The single-message overload still decides whether that newest message
     * replaces the stored one.
     */
    public static void saveOrUpdateMessageHistory(final String userID, final String friendUID, List<ChatMessageModel> models) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || CollectionUtils.isEmpty(models)) {
            return;
        }

        LogUtils.logDebug(TAG, "saveOrUpdateMessageListHistory: userID = " +
                userID + ", friendUID = " + friendUID + ", before chatMessageModel = " + models.toString());

        // Newest message first.
        Collections.sort(models, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                // Sorts by descending sendTime: times 100, 300 and 200 become 300, 200, 100, and
                // the message at 300 is the one saved.
                return Long.compare(o2.sendTime, o1.sendTime);
            }
        });

        LogUtils.logDebug(TAG, "saveOrUpdateMessageListHistory: userID = " +
                userID + ", friendUID = " + friendUID + ", after chatMessageModel = " + models.toString());


        saveOrUpdateMessageHistory(userID, friendUID, models.get(0));
    }

}
