/*
 * Reads and writes voice call invitations through DBHelper, keying each row by the pair string
 * userID_friendUID together with the room id. saveOrUpdate looks for a matching row and then
 * updates or inserts; getList returns every room of the pair newest first; remove deletes one
 * room. A null room id is stored as an empty string so it still matches itself later.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored voice call invitations (table {@link LocalOpenHelper.VoiceCallsInvite}): one row per
 * user pair and room.
 */
public class VoiceCallsInviteTable {
    private static final String TAG = VoiceCallsInviteTable.class.getSimpleName();

    /**
     * Empty ids or a null info do nothing; any exception, including a database not yet connected,
     * is printed and swallowed, so the caller sees no result either way.
     */
    public static void saveOrUpdate(String userID, String friendUID, VoiceCallsInviteInfo info) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || info == null) {
            return;
        }
        LogUtils.logDebug(TAG, "saveOrUpdate: " + info);
        String unique = getUniqueId(userID, friendUID);
        String selection = LocalOpenHelper.VoiceCallsInvite.UNIQUE_ID + " = ? and "
                + LocalOpenHelper.VoiceCallsInvite.ROOM_ID + " = ?";
        // A null roomId becomes an empty string both here and in the stored value, so a later call
        // with a null room finds and updates the same row.
        String[] selectionArgs = {unique, info.roomId == null ? "" : info.roomId};
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs, null, null);
            ContentValues values = new ContentValues();
            // UNIQUE_ID comes from the parameters while USER_ID and FRIEND_ID come from info, so
            // the key does not depend on what info holds.
            values.put(LocalOpenHelper.VoiceCallsInvite.UNIQUE_ID, unique);
            values.put(LocalOpenHelper.VoiceCallsInvite.VOICE_CALLS_BODY, info.voiceCallsBody);
            values.put(LocalOpenHelper.VoiceCallsInvite.USER_ID, info.userId);
            values.put(LocalOpenHelper.VoiceCallsInvite.FRIEND_ID, info.friendId);
            values.put(LocalOpenHelper.VoiceCallsInvite.STATE, info.state);
            values.put(LocalOpenHelper.VoiceCallsInvite.INVITE_TIME, info.inviteTime);
            values.put(LocalOpenHelper.VoiceCallsInvite.EXPIRED_TIME, info.expiredTime);
            values.put(LocalOpenHelper.VoiceCallsInvite.ROOM_ID, info.roomId == null ? "" : info.roomId);
            // A matching row is overwritten with all these values; UNIQUE_ID and ROOM_ID keep
            // their values, since they equal the selection arguments.
            if (cursor.moveToNext()) {
                DBHelper.getInstance().update(getTableName(), selection, selectionArgs, values);
            } else {
                DBHelper.getInstance().insert(getTableName(), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Deletes the invitation of one room between the pair. */
    public static void remove(String userId, String friendId, String roomId) {
        // Unlike saveOrUpdate, an empty roomId is refused here, so rows stored with the empty room
        // id are left in place.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(friendId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        String selection = LocalOpenHelper.VoiceCallsInvite.UNIQUE_ID + " = ? and "
                + LocalOpenHelper.VoiceCallsInvite.ROOM_ID + " = ?";
        DBHelper.getInstance().delete(getTableName(), selection, new String[]{getUniqueId(userId, friendId), roomId});
    }

    /** Never null; newest invitation first. */
    public static List<VoiceCallsInviteInfo> getList(String userID, String friendUID) {
        // This list is returned even for empty ids or a failed query, so callers need no null
        // check; rows read before a failure are kept.
        List<VoiceCallsInviteInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return result;
        }
        String selection = LocalOpenHelper.VoiceCallsInvite.UNIQUE_ID + " = ?";
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection,
                    new String[]{getUniqueId(userID, friendUID)},
                    LocalOpenHelper.VoiceCallsInvite.INVITE_TIME + " desc", null);
            while (cursor.moveToNext()) {
                VoiceCallsInviteInfo info = new VoiceCallsInviteInfo();
                info.userId = cursor.getString(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.USER_ID));
                info.friendId = cursor.getString(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.FRIEND_ID));
                info.voiceCallsBody = cursor.getString(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.VOICE_CALLS_BODY));
                info.state = cursor.getInt(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.STATE));
                info.inviteTime = cursor.getLong(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.INVITE_TIME));
                info.expiredTime = cursor.getLong(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.EXPIRED_TIME));
                // Invitations saved with a null room come back with roomId as an empty string, not
                // null.
                info.roomId = cursor.getString(cursor.getColumnIndex(LocalOpenHelper.VoiceCallsInvite.ROOM_ID));
                result.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static String getUniqueId(String userID, String friendUID) {
        // The key follows argument order: ids u1 and u2 give u1_u2, which a lookup with u2 and u1
        // (u2_u1) will not match.
        return userID + "_" + friendUID;
    }

    private static String getTableName() {
        // Named the same way DefaultOpenHelper names a @Table class: VoiceCallsInvite pluralizes
        // to VoiceCallsInvites.
        return TableColumnUtils.pluralize(LocalOpenHelper.VoiceCallsInvite.class.getSimpleName());
    }
}
