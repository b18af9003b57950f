/*
 * Stores game invitations between a user and a friend, one row per pair and game: unique_id holds
 * "<userID>_<friendUID>", game_id holds the game, and both together select the row. saveOrUpdate
 * queries those two values and then updates or inserts. The two remove methods delete either every
 * game for the pair or one game. getList reads the pair's rows, newest invite first, through
 * getModel. All calls go to the DBHelper singleton with the table name from getTableName.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameInviteTable {
    private final static String TAG = GameInviteTable.class.getSimpleName();

    /**
     * Returns quietly on an empty id or null info. The row key comes from the userID and friendUID
     * arguments, while the user_id and friend_id columns are filled from gameInviteInfo,
     * independently of those arguments.
     */
    public static void saveOrUpdate(String userID, String friendUID, GameInviteInfo gameInviteInfo) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || gameInviteInfo == null) {
            return;
        }
        LogUtils.logDebug(TAG, "saveOrUpdate: userID = " + userID + ", friendUID = " + friendUID + ", gameInviteInfo = " + gameInviteInfo.toString());
        String unique = getUniqueId(userID, friendUID);
        String selection = "unique_id = ? and game_id = ?";
        String[] selectionArgs = {unique, gameInviteInfo.gameId};
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs, null, null);
            ContentValues values = new ContentValues();
            values.put("unique_id", unique);
            values.put("user_id", gameInviteInfo.userId);
            values.put("friend_id", gameInviteInfo.friendId);
            values.put("game_id", gameInviteInfo.gameId);
            values.put("game_name", gameInviteInfo.gameName);
            values.put("invite_time", gameInviteInfo.inviteTime);
            values.put("expired_time", gameInviteInfo.expiredTime);
            values.put("state", gameInviteInfo.state);
            values.put("room_id", gameInviteInfo.roomId);
            // A row found for this pair and game is updated with the same selection, so a second
            // invite to the same game replaces the first rather than adding a row.
            if (cursor.moveToNext()) {
                LogUtils.logDebug(TAG, "saveOrUpdate: do update ");
                DBHelper.getInstance().update(getTableName(), selection, selectionArgs, values);
            } else {
                LogUtils.logDebug(TAG, "saveOrUpdate: do insert ");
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
     * Deletes every game invite stored for the pair, whatever the game_id. There is no try block,
     * so anything the delete throws reaches the caller.
     */
    public static void remove(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return;
        }
        LogUtils.logDebug(TAG, "remove: userID = " + userID + ", friendUID = " + friendUID);
        String selection = "unique_id = ?";
        String[] selectionArgs = {getUniqueId(userID, friendUID)};
        DBHelper.getInstance().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Removes only the row for this pair and game, leaving the pair's invites for other games in
     * place.
     */
    public static void remove(String userId, String friendId, String gameId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(friendId) || TextUtils.isEmpty(gameId)) {
            return;
        }
        LogUtils.logDebug(TAG, "remove: userID = " + userId + ", friendUID = " + friendId + ", gameId" + gameId);
        String selection = "unique_id = ? and game_id = ?";
        String[] selectionArgs = {getUniqueId(userId, friendId), gameId};
        DBHelper.getInstance().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Never returns null: empty input gives an empty list, and a query that fails partway returns
     * whatever rows were read before the failure.
     */
    public static List<GameInviteInfo> getList(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return new ArrayList<>();
        }
        LogUtils.logDebug(TAG, "getList: userID = " + userID + ", friendUID = " + friendUID);
        String selection = "unique_id = ?";
        String[] selectionArgs = {getUniqueId(userID, friendUID)};
        List<GameInviteInfo> listResult = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorts newest invite first, e.g. invite times 300, 100 and 200 come back as 300, 200,
            // 100.
            String orderBy = String.format(Locale.US, "%s %s", "invite_time", "desc");
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs, orderBy, null);
            LogUtils.logDebug(TAG, "getList: query count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                GameInviteInfo inviteInfo = getModel(cursor);
                listResult.add(inviteInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        LogUtils.logDebug(TAG, "getList: result = " + listResult.toString());
        return listResult;
    }

    /**
     * Maps one cursor row to a new model: expired_time is read with getInt and invite_time with
     * getLong. The unique_id column is not read back.
     */
    private static GameInviteInfo getModel(Cursor cursor) {
        GameInviteInfo inviteInfo = new GameInviteInfo();
        inviteInfo.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        inviteInfo.friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        inviteInfo.gameId = cursor.getString(cursor.getColumnIndex("game_id"));
        inviteInfo.gameName = cursor.getString(cursor.getColumnIndex("game_name"));
        inviteInfo.inviteTime = (cursor.getLong(cursor.getColumnIndex("invite_time")));
        inviteInfo.expiredTime = (cursor.getInt(cursor.getColumnIndex("expired_time")));
        inviteInfo.roomId = cursor.getString(cursor.getColumnIndex("room_id"));
        inviteInfo.state = cursor.getInt(cursor.getColumnIndex("state"));
        return inviteInfo;
    }

    /**
     * Uses the same key format as the friend and message tables: ("u1","f9") gives "u1_f9", and an
     * empty part gives "".
     */
    private static String getUniqueId(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return "";
        }
        return userID + "_" + friendUID;
    }

    private static String getTableName() {
        return TableColumnUtils.pluralize(LocalOpenHelper.GameInvite.class.getSimpleName());
    }
}
