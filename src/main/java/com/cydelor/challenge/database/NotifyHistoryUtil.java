package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.LogUtils;

/**
 * Remembers the push messages already shown (table {@link LocalOpenHelper.NotifyMessageHistory}),
 * so that a message that comes both by FCM and by MQTT is handled once.
 */
public class NotifyHistoryUtil {
    private static final String TAG = NotifyHistoryUtil.class.getSimpleName();

    public interface ResultListener {
        /** @param res true for a message not seen before (now stored), false for one already seen */
        void onMessageListener(boolean res);
    }

    /**
     * Stores the message unless its id is already stored. The listener hears true for a new
     * message, false for a repeat. A message without an id can't be matched, so it counts as new.
     */
    public static void saveOrDeleteMessageHistory(ChatMessageModel message, ResultListener listener) {
        boolean isNew = save(message);
        if (listener != null) {
            listener.onMessageListener(isNew);
        }
    }

    private static boolean save(ChatMessageModel message) {
        if (message == null) {
            return false;
        }
        if (TextUtils.isEmpty(message.msgId)) {
            return true;
        }
        String selection = LocalOpenHelper.NotifyMessageHistory.MEG_ID + " = ?";
        String[] args = {message.msgId};
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection, args, null, null);
            if (cursor.moveToNext()) {
                LogUtils.logDebug(TAG, "already handled: " + message.msgId);
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(LocalOpenHelper.NotifyMessageHistory.MEG_ID, message.msgId);
            values.put(LocalOpenHelper.NotifyMessageHistory.CHAT_ID, message.fromUid + "_" + message.toUid);
            values.put(LocalOpenHelper.NotifyMessageHistory.FROM_UID, message.fromUid);
            values.put(LocalOpenHelper.NotifyMessageHistory.TO_UID, message.toUid);
            values.put(LocalOpenHelper.NotifyMessageHistory.MSG, message.body);
            values.put(LocalOpenHelper.NotifyMessageHistory.MSG_TYPE, message.msgType);
            values.put(LocalOpenHelper.NotifyMessageHistory.IMAGE_URL, message.imageUrl);
            values.put(LocalOpenHelper.NotifyMessageHistory.BIG_PHOTO, message.bigPhoto);
            values.put(LocalOpenHelper.NotifyMessageHistory.IMAGE_WIDTH, message.mImageWidth);
            values.put(LocalOpenHelper.NotifyMessageHistory.IMAGE_HEIGHT, message.mImageHeight);
            values.put(LocalOpenHelper.NotifyMessageHistory.CREATE_TIME, message.sendTime);
            values.put(LocalOpenHelper.NotifyMessageHistory.IS_READ, message.isRead);
            return DBHelper.getInstance().insert(getTableName(), values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Forgets the messages to {@code uid} created before {@code timeSeconds} (seconds since 1970).
     */
    public static void removeMessageListByTime(String uid, long timeSeconds) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String selection = LocalOpenHelper.NotifyMessageHistory.TO_UID + " = ? and "
                + LocalOpenHelper.NotifyMessageHistory.CREATE_TIME + " < ?";
        DBHelper.getInstance().delete(getTableName(), selection, new String[]{uid, String.valueOf(timeSeconds)});
    }

    private static String getTableName() {
        return TableColumnUtils.pluralize(LocalOpenHelper.NotifyMessageHistory.class.getSimpleName());
    }
}
