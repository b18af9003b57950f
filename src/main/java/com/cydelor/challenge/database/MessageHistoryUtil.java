/*
 * Stores and reads one-to-one chat messages in a single database table through DBHelper. Rows
 * belong to a conversation key built by getUniqueId from the two user ids, and single rows are
 * found by that key plus msgId or createTime. Each read builds a "?" selection, queries newest
 * first, turns each row into a ChatMessageModel with getChatMessageModel and closes the cursor in
 * finally. Writes copy model fields into ContentValues and then insert, update or batch-replace
 * rows. Blank ids or null models make the public methods return early, and every failure except
 * one in removeMessageHistory is caught and printed rather than thrown.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MessageHistoryUtil {

    private static final String TAG = "MessageHistoryUtil";
    /**
     * 默认一次查询20条数据
     */
    private static final int MAX_LIMIT = 20;

    /**
     * Deletes the rows in this conversation whose msgId equals the model's msgId; nothing else in
     * the model is used. msgId is a String, so a null id becomes the text "null" and only matches
     * a row that stored that exact text. Exceptions from the delete are printed and swallowed, so
     * the caller cannot tell whether a row was removed.
     */
    public static void deleteMessageHistoryById(String userId, String friendUID, ChatMessageModel chatMessageModel) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            return;
        }

        String uniqueId = getUniqueId(userId, friendUID);

        String selection = "chat_id = ? and msgId = ?";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = uniqueId;
        selectionArgs[1] = String.valueOf(chatMessageModel.msgId);

        try {
            DBHelper.getInstance().delete(
                    getTableName(),
                    selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the cursor's current row into a fresh model, looking each column up by name. The
     * caller must already have moved the cursor onto a row; every caller here does so with
     * moveToNext. The chat_id column is not read back, so the model does not carry its
     * conversation key. A name that is absent from the result set gives index -1 from
     * getColumnIndex.
     */
    private static ChatMessageModel getChatMessageModel(Cursor cursor) {
        ChatMessageModel chatMessageModel = new ChatMessageModel(0);

        chatMessageModel.sendTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        chatMessageModel.fromUid = cursor.getString(cursor.getColumnIndex("fuid"));
        chatMessageModel.toUid = cursor.getString(cursor.getColumnIndex("tuid"));
        chatMessageModel.body = cursor.getString(cursor.getColumnIndex("msg"));
        chatMessageModel.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        chatMessageModel.type = cursor.getInt(cursor.getColumnIndex("sendType"));
        chatMessageModel.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        chatMessageModel.bigPhoto = cursor.getString(cursor.getColumnIndex("bigPhoto"));
        chatMessageModel.mImageWidth = cursor.getInt(cursor.getColumnIndex("imageWidth"));
        chatMessageModel.mImageHeight = cursor.getInt(cursor.getColumnIndex("imageHeight"));
        chatMessageModel.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
        chatMessageModel.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        chatMessageModel.translate = cursor.getString(cursor.getColumnIndex("translate"));
        chatMessageModel.hasSensitiveWords = cursor.getInt(cursor.getColumnIndex("hasSensitiveWords"));
        return chatMessageModel;
    }

    /**
     * Returns the newest message of the conversation, or null when the ids are blank, the
     * conversation has no rows, or the query throws.
     */
    public static ChatMessageModel getLastMessage(String userID, String friendUID) {

        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return null;
        }
        LogUtils.d(TAG, "getLastMessage: userID = " + userID + ", friendUID = " + friendUID);

        String uniqueId = getUniqueId(userID, friendUID);

        String selection = "chat_id = ?";

        String[] selectionArgs = new String[1];
        selectionArgs[0] = uniqueId;

        LogUtils.d(TAG, "getMessageListHistoryTime: selection = " + selection);
        LogUtils.d(TAG, "getMessageListHistoryTime: selectionArgs = " + Arrays.toString(selectionArgs));
        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordering by "createTime desc" with the limit "0,1" keeps only the single row with
            // the largest createTime. If several rows share that time, the order among them is
            // left to the database.
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    getOrderBy("createTime", false),
                    getLimit(0, 1)
            );
            LogUtils.d(TAG, "getMessageListHistory: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(getChatMessageModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // result holds at most one element here, because the limit is one row.
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Builds an "offset,count" limit string where the offset is a page number times the page size.
     * For example, index 2 and limit 20 give "40,20": skip the 40 newest rows and take the next
     * 20. index 0 always starts at the newest row.
     */
    private static String getLimit(int index, int limit) {
        return String.format(Locale.US, "%d,%d", index * limit, limit);
    }

    /**
     * Returns up to MAX_LIMIT (20) messages of the conversation with createTime at or before
     * startTime, newest first. The bound is inclusive, so when the caller pages backwards by
     * passing the time of the oldest message it already shows, that message comes back again as
     * the first element. The result is empty, never null, on blank ids or a failed query.
     */
    public static List<ChatMessageModel> getMessageListByTime(String userID, String friendUID, long startTime) {

        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return new ArrayList<>();
        }
        LogUtils.d(TAG, "getMessageListHistoryTime: userID = " + userID + ", friendUID = " + friendUID + ", startTime = " + startTime);

        String uniqueId = getUniqueId(userID, friendUID);

        // createTime is compared with a bound argument that String.valueOf builds from startTime,
        // in the same way the save methods store createTime.
        String selection = "chat_id = ? and createTime <= ?";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = uniqueId;
        selectionArgs[1] = String.valueOf(startTime);

        LogUtils.d(TAG, "getMessageListHistoryTime: selection = " + selection);
        LogUtils.d(TAG, "getMessageListHistoryTime: selectionArgs = " + Arrays.toString(selectionArgs));
        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The offset is always 0 because startTime already moves the window; the time bound,
            // not the page number, decides which 20 rows come back.
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    getOrderBy("createTime", false),
                    getLimit(0, MAX_LIMIT)
            );
            LogUtils.d(TAG, "getMessageListHistory: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(getChatMessageModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "getMessageListHistoryTime: result = " + result.toString());
        return result;
    }

    /**
     * 获取时间区间内的历史信息，按时间降序排列
     */
    public static List<ChatMessageModel> getMessageListHistory(String userID, String friendUID, long startTime, long endTime) {

        // Both ends of the range are inclusive. If startTime is greater than endTime, no row can
        // match and the list comes back empty.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return new ArrayList<>();
        }

        LogUtils.d(TAG, "getMessageListHistoryTime: userID = " + userID + ", friendUID = " + friendUID + ", startTime = " + startTime + ", endTime = " + endTime);

        String uniqueId = getUniqueId(userID, friendUID);

        String selection = "chat_id = ? and createTime >= ? and createTime <= ?";

        String[] selectionArgs = new String[3];
        selectionArgs[0] = uniqueId;
        selectionArgs[1] = String.valueOf(startTime);
        selectionArgs[2] = String.valueOf(endTime);

        LogUtils.d(TAG, "getMessageListHistoryTime: selection = " + selection);
        LogUtils.d(TAG, "getMessageListHistoryTime: selectionArgs = " + Arrays.toString(selectionArgs));
        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No limit is passed, so every message in the range is loaded into memory at once.
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    getOrderBy("createTime", false),
                    null
            );
            LogUtils.d(TAG, "getMessageListHistory: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(getChatMessageModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "getMessageListHistoryTime: result = " + result.toString());
        return result;
    }

    /**
     * Page-based history: index 0 returns the 20 newest messages, index 1 the next 20, and so on,
     * newest first within each page. If rows are inserted between two calls, the offsets shift, so
     * a page can repeat or skip messages that sat on the previous page boundary.
     */
    public static List<ChatMessageModel> getMessageListHistory(String userID, String friendUID, int index) {

        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return new ArrayList<>();
        }
        LogUtils.d(TAG, "getMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", index = " + index);

        String uniqueId = getUniqueId(userID, friendUID);

        String selection = "chat_id = ?";

        String[] selectionArgs = new String[1];
        selectionArgs[0] = uniqueId;

        LogUtils.d(TAG, "getMessageListHistory: selection = " + selection);
        LogUtils.d(TAG, "getMessageListHistory: selectionArgs = " + Arrays.toString(selectionArgs));
        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    getOrderBy("createTime", false),
                    getLimit(index, MAX_LIMIT)
            );
            LogUtils.d(TAG, "getMessageListHistory: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(getChatMessageModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "getMessageListHistory: result = " + result.toString());
        return result;
    }

    /**
     * Produces an ORDER BY clause such as "createTime desc" when asc is false. Every caller here
     * passes false, so all lists come back newest first.
     */
    private static String getOrderBy(String filed, boolean asc) {
        return String.format(Locale.US, "%s %s", filed, asc ? "asc" : "desc");
    }

    /**
     * The table name is derived from the simple name of LocalOpenHelper.ChatMessageHistory.
     * Renaming that class changes which table every method here uses.
     */
    public static String getTableName() {
        return TableColumnUtils.pluralize(LocalOpenHelper.ChatMessageHistory.class.getSimpleName());
    }

    /**
     * The key depends on argument order: ("u1", "f9") gives "u1_f9" but ("f9", "u1") gives
     * "f9_u1". Reads and writes for one conversation must therefore pass the two ids in the same
     * order. The empty-string return cannot reach any query here, because every caller checks the
     * ids first.
     */
    public static String getUniqueId(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return "";
        }
        return userID + "_" + friendUID;
    }

    /**
     * Deletes every row of the conversation. Unlike the other methods, this one has no try/catch,
     * so a failure in DBHelper.delete reaches the caller.
     */
    public static void removeMessageHistory(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return;
        }
        LogUtils.d(TAG, "removeMessageHistory: userID = " + userID + ", friendUID = " + friendUID);
        String uniqueId = getUniqueId(userID, friendUID);

        String selection = "chat_id = ?";

        String[] selectionArgs = new String[1];
        selectionArgs[0] = uniqueId;

        DBHelper.getInstance().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Saves one message as an upsert keyed by conversation and msgId. The work runs on a
     * background thread, so the method returns before the row is written, and a read right after
     * the call may not see it yet. The model and ids are captured by the Runnable, so changes made
     * to the model after the call can still show up in what is stored.
     */
    public static void saveOrUpdateMessageHistory(final String userID, final String friendUID, final ChatMessageModel chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "saveOrUpdateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = " + chatMessageModel.toString());
                String uniqueId = getUniqueId(userID, friendUID);

                String selection = "chat_id = ? and msgId = ?";

                String[] selectionArgs = new String[2];
                selectionArgs[0] = uniqueId;
                selectionArgs[1] = String.valueOf(chatMessageModel.msgId);

                LogUtils.d(TAG, "saveOrUpdateMessageHistory: selection = " + selection);
                LogUtils.d(TAG, "saveOrUpdateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));
                Cursor cursor = null;
                try {
                    // Checks first whether a row with this key exists. The same selection and
                    // arguments are reused for the update, so the check and the write target the
                    // same rows.
                    cursor = DBHelper.getInstance().query(
                            getTableName(),
                            selection,
                            selectionArgs,
                            null,
                            null
                    );
                    ContentValues contentValues = new ContentValues();
                    // createTime is stored as the decimal text of sendTime.
                    contentValues.put("createTime", String.valueOf(chatMessageModel.sendTime));
                    contentValues.put("chat_id", uniqueId);
                    contentValues.put("fuid", chatMessageModel.fromUid);
                    contentValues.put("tuid", chatMessageModel.toUid);
                    contentValues.put("msg", chatMessageModel.body);
                    contentValues.put("msgType", chatMessageModel.msgType);
                    contentValues.put("sendType", chatMessageModel.type);
                    contentValues.put("isRead", chatMessageModel.isRead);
                    contentValues.put("imageUrl", chatMessageModel.imageUrl);
                    contentValues.put("msgId", chatMessageModel.msgId);
                    contentValues.put("hasSensitiveWords", chatMessageModel.hasSensitiveWords);
                    // Optional columns are put only when the model has a value. On update, an
                    // empty bigPhoto, a zero width or height, or an empty translate leaves the
                    // stored value as it was, rather than clearing it. Width and height are
                    // written only as a pair and only when both are nonzero; for example, 640x0
                    // writes neither.
                    if (!TextUtils.isEmpty(chatMessageModel.bigPhoto)) {
                        contentValues.put("bigPhoto", chatMessageModel.bigPhoto);
                    }
                    if (chatMessageModel.mImageWidth != 0 && chatMessageModel.mImageHeight != 0) {
                        contentValues.put("imageWidth", chatMessageModel.mImageWidth);
                        contentValues.put("imageHeight", chatMessageModel.mImageHeight);
                    }
                    if (!TextUtils.isEmpty(chatMessageModel.translate)) {
                        contentValues.put("translate", chatMessageModel.translate);
                    }
                    // An existing row leads to an update of every row matching chat_id and msgId.
                    // Otherwise a new row is inserted, so a message saved twice on the background
                    // thread should not produce duplicates unless the two saves run at the same
                    // time.
                    if (cursor.moveToNext()) {
                        LogUtils.d(TAG, "saveOrUpdateMessageHistory: do update ");
                        DBHelper.getInstance().update(
                                getTableName(),
                                selection,
                                selectionArgs,
                                contentValues
                        );
                    } else {
                        LogUtils.d(TAG, "saveOrUpdateMessageHistory: do insert ");
                        DBHelper.getInstance().insert(getTableName(), contentValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

    }

    /**
     * Batch save that runs on the calling thread, unlike the single-message overload. All rows are
     * collected first and handed to DBHelper.replace in one call. Whether existing rows are
     * replaced by msgId depends on the table's keys inside DBHelper, since no lookup is done here.
     * A null element in the list makes the method return before replace runs, so none of the batch
     * is written.
     */
    public static void saveOrUpdateMessageHistory(String userID, String friendUID, List<ChatMessageModel> chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || CollectionUtils.isEmpty(chatMessageModel)) {
            return;
        }
        LogUtils.d(TAG, "saveOrUpdateMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = " + chatMessageModel.toString());
        List<ContentValues> contentValuesList = new ArrayList<>();
        try {
            String uniqueId;
            String selection, selectionArgs[];
            for (ChatMessageModel chatMessage : chatMessageModel) {
                if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessage == null) {
                    return;
                }
                LogUtils.d(TAG, "saveOrUpdateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = " + chatMessage.toString());
                // The conversation key is the same for every element, since it depends only on
                // userID and friendUID.
                uniqueId = getUniqueId(userID, friendUID);

                selection = "chat_id = ? and msgId = ?";

                selectionArgs = new String[2];
                selectionArgs[0] = uniqueId;
                selectionArgs[1] = String.valueOf(chatMessage.msgId);

                LogUtils.d(TAG, "saveOrUpdateMessageHistory: selection = " + selection);
                LogUtils.d(TAG, "saveOrUpdateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

                ContentValues contentValues = new ContentValues();
                contentValues.put("createTime", String.valueOf(chatMessage.sendTime));
                contentValues.put("chat_id", uniqueId);
                contentValues.put("fuid", chatMessage.fromUid);
                contentValues.put("tuid", chatMessage.toUid);
                contentValues.put("msg", chatMessage.body);
                contentValues.put("msgType", chatMessage.msgType);
                contentValues.put("sendType", chatMessage.type);
                contentValues.put("isRead", chatMessage.isRead);
                contentValues.put("imageUrl", chatMessage.imageUrl);
                contentValues.put("msgId", chatMessage.msgId);
                contentValues.put("hasSensitiveWords", chatMessage.hasSensitiveWords);
                // The optional columns follow the same rules as the single save. Because a
                // replaced row is written whole, columns left out here are not kept from the old
                // row the way an update would keep them.
                if (!TextUtils.isEmpty(chatMessage.bigPhoto)) {
                    contentValues.put("bigPhoto", chatMessage.bigPhoto);
                }
                if (chatMessage.mImageWidth != 0 && chatMessage.mImageHeight != 0) {
                    contentValues.put("imageWidth", chatMessage.mImageWidth);
                    contentValues.put("imageHeight", chatMessage.mImageHeight);
                }
                if (!TextUtils.isEmpty(chatMessage.translate)) {
                    contentValues.put("translate", chatMessage.translate);
                }

                contentValuesList.add(contentValues);
            }
            // One replace call covers the whole list. An exception from it, or from building any
            // element before it, is printed and drops the entire batch.
            DBHelper.getInstance().replace(getTableName(), contentValuesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息，会查询出oldChat对应的消息（通过sendTime），替换为newChat的内容
     */
    public static void updateMessageHistoryByTime(String userID, String friendUID, ChatMessageModel oldChat, ChatMessageModel newChat) {
        // Finds the row by createTime instead of msgId. This suits messages whose id is not known
        // yet, and every row in the conversation with exactly oldChat.sendTime is overwritten.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || oldChat == null || newChat == null) {
            return;
        }
        LogUtils.d(TAG, "updateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", oldModel = " + oldChat.toString() + ", newModel = " + newChat.toString());
        String uniqueId = getUniqueId(userID, friendUID);

        // The same selection is used for the lookup and for the update. Two messages sharing a
        // send time both receive newChat's contents.
        String selection = "chat_id = ? and createTime = ?";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = uniqueId;
        selectionArgs[1] = String.valueOf(oldChat.sendTime);

        LogUtils.d(TAG, "updateMessageHistory: selection = " + selection);
        LogUtils.d(TAG, "updateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    null,
                    null);
            LogUtils.d(TAG, "updateMessageHistory: query count = " + cursor.getCount());
            // Nothing is written when no row matches, so this method never inserts; a missing
            // message stays missing.
            if (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("chat_id", uniqueId);
                // createTime and msgId are taken from newChat, so the updated row can move in time
                // order and take a new id; later lookups must use newChat's values.
                contentValues.put("createTime", String.valueOf(newChat.sendTime));
                contentValues.put("fuid", newChat.fromUid);
                contentValues.put("tuid", newChat.toUid);
                contentValues.put("msg", newChat.body);
                contentValues.put("msgType", newChat.msgType);
                contentValues.put("sendType", newChat.type);
                contentValues.put("isRead", newChat.isRead);
                // bigPhoto, imageWidth and imageHeight are put even when empty or zero, so
                // newChat's empty values overwrite what was stored. Only translate is kept when
                // newChat has none. The guarded puts below write the same keys again with the same
                // values.
                contentValues.put("bigPhoto", newChat.bigPhoto);
                contentValues.put("imageWidth", newChat.mImageWidth);
                contentValues.put("imageHeight", newChat.mImageHeight);
                contentValues.put("imageUrl", newChat.imageUrl);
                contentValues.put("msgId", newChat.msgId);
                contentValues.put("hasSensitiveWords", newChat.hasSensitiveWords);
                if (!TextUtils.isEmpty(newChat.bigPhoto)) {
                    contentValues.put("bigPhoto", newChat.bigPhoto);
                }
                if (newChat.mImageWidth != 0 && newChat.mImageHeight != 0) {
                    contentValues.put("imageWidth", newChat.mImageWidth);
                    contentValues.put("imageHeight", newChat.mImageHeight);
                }
                if (!TextUtils.isEmpty(newChat.translate)) {
                    contentValues.put("translate", newChat.translate);
                }
                DBHelper.getInstance().update(
                        getTableName(),
                        selection,
                        selectionArgs,
                        contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新消息，会查询出oldChat对应的消息，并替换为newChat的内容，如果存在重复数据，可能会替换掉已有的消息
     */
    public static void updateMessageHistoryById(String userID, String friendUID, ChatMessageModel oldChat, ChatMessageModel newChat) {
        // Finds the row by oldChat.msgId and overwrites it with newChat's fields, including
        // newChat.msgId. If another row in the conversation already has newChat's msgId, both rows
        // end up sharing that id, and later updates or deletes by id affect both.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || oldChat == null || newChat == null) {
            return;
        }
        LogUtils.d(TAG, "updateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", oldModel = " + oldChat.toString() + ", newModel = " + newChat.toString());
        String uniqueId = getUniqueId(userID, friendUID);

        String selection = "chat_id = ? and msgId = ?";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = uniqueId;
        selectionArgs[1] = String.valueOf(oldChat.msgId);

        LogUtils.d(TAG, "updateMessageHistory: selection = " + selection);
        LogUtils.d(TAG, "updateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(
                    getTableName(),
                    selection,
                    selectionArgs,
                    null,
                    null);
            LogUtils.d(TAG, "updateMessageHistory: query count = " + cursor.getCount());
            // As in the time-based update, no row is inserted when nothing matches. Columns are
            // written the same way: image fields always, translate only when not empty.
            if (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("chat_id", uniqueId);
                contentValues.put("createTime", String.valueOf(newChat.sendTime));
                contentValues.put("fuid", newChat.fromUid);
                contentValues.put("tuid", newChat.toUid);
                contentValues.put("msg", newChat.body);
                contentValues.put("msgType", newChat.msgType);
                contentValues.put("sendType", newChat.type);
                contentValues.put("isRead", newChat.isRead);
                contentValues.put("bigPhoto", newChat.bigPhoto);
                contentValues.put("imageWidth", newChat.mImageWidth);
                contentValues.put("imageHeight", newChat.mImageHeight);
                contentValues.put("imageUrl", newChat.imageUrl);
                contentValues.put("msgId", newChat.msgId);
                contentValues.put("hasSensitiveWords", newChat.hasSensitiveWords);
                if (!TextUtils.isEmpty(newChat.bigPhoto)) {
                    contentValues.put("bigPhoto", newChat.bigPhoto);
                }
                if (newChat.mImageWidth != 0 && newChat.mImageHeight != 0) {
                    contentValues.put("imageWidth", newChat.mImageWidth);
                    contentValues.put("imageHeight", newChat.mImageHeight);
                }
                if (!TextUtils.isEmpty(newChat.translate)) {
                    contentValues.put("translate", newChat.translate);
                }
                // The update uses the old msgId in its selection. Once it succeeds, a second call
                // with the same oldChat finds no row unless newChat kept that id.
                DBHelper.getInstance().update(
                        getTableName(),
                        selection,
                        selectionArgs,
                        contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
