/*
 * Keeps a local table of a user's friends, one row per user-friend pair, keyed by
 * "<userId>_<friendId>" in the user_id column, with the friend stored as JSON in user_info_json.
 * Single saves look up the key and then update or insert. Batch saves build every row first and
 * hand them to DBHelper.replace from a Runnable. Reads scan the whole table and keep rows whose
 * key prefix matches the user. All access goes through the DBHelper singleton and the name from
 * getTableName, so every method here addresses the same table.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendDataBaseUtil {

    private static final String TAG = FriendDataBaseUtil.class.getSimpleName();

    /**
     * Builds the composite row key, e.g. ("u1","f9") gives "u1_f9". It returns "" if either part
     * is null or empty; every caller in this class checks both parts before building a key.
     */
    private static String getUniqueId(String userID, String friendUID) {
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(friendUID)) {
            return userID + "_" + friendUID;
        }
        return "";
    }

    // Unique ids have the form "<userId>_<friendId>"; returns the user part.
    private static String getpreUid(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return "";
        }
        // A well-formed key splits into at least two parts. A key with no underscore gives one
        // part and returns "". The result is the text before the first underscore, so "u1_f9"
        // gives "u1".
        String[] arrUid = uniqueId.split("_");
        if (arrUid.length < 2) {
            return "";
        }
        return uniqueId.split("_")[0];
    }

    /**
     * Rebuilds the friend from the JSON column only; the user_id, update_time and user_type
     * columns are not read back.
     */
    private static MatchUser getFriendInfo(Cursor cursor) {
        final String json = cursor.getString(cursor.getColumnIndex("user_info_json"));
        return JsonUtils.fromJson(json, MatchUser.class);
    }

    public List<MatchUser> getUserListByGroup(String gid, int type) {
        return null;
    }

    /**
     * Returns null for an empty user id or if the scan throws; otherwise it returns a list, which
     * may be empty. The table is read in full and filtered here: a row keyed "u1_f9" is kept for
     * preuid "u1" and skipped for "u2".
     */
    public static List<MatchUser> getFriendInfoList(String preuid) {

        if (TextUtils.isEmpty(preuid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().queryAll(getTableName());
            List<MatchUser> userList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("user_id"));
                if (preuid.equals(getpreUid(uid))) {
                    userList.add(getFriendInfo(cursor));
                }
            }
            return userList;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closes the cursor on both the success and the error path; the return inside try
            // still runs this block first.
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getTableName() {
        return TableColumnUtils.pluralize(LocalOpenHelper.FriendList.class.getSimpleName());
    }

    /**
     * Deletes only the row whose key is the exact composite id of this pair; errors are printed,
     * not rethrown.
     */
    public static void removeFriend(String userID, String friendUID) {
        if (StringUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return;
        }
        String selection = "user_id = ?";
        String[] selectionArgs = {getUniqueId(userID, friendUID)};
        try {
            DBHelper.getInstance().delete(getTableName(), selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every row for every user, not just one user's friends. There is no try block, so
     * anything thrown reaches the caller.
     */
    public static void removeFriendList() {
        DBHelper.getInstance().deleteAll(getTableName());
    }

    /**
     * Upserts one friend. The lookup cursor only decides between update and insert, and the same
     * ContentValues serve both, so an update rewrites the key column with its unchanged value.
     */
    public static void saveOrUpdateFriendInfo(String userId, MatchUser matchUser) {
        if (StringUtils.isEmpty(userId) || TextUtils.isEmpty(matchUser.uid)) {
            return;
        }
        String selection = "user_id = ?";
        String[] selectionArgs = {getUniqueId(userId, matchUser.uid)};
        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance().query(getTableName(), selection, selectionArgs, null, null);
            ContentValues values = new ContentValues();
            values.put("user_id", getUniqueId(userId, matchUser.uid));
            // update_time takes the first usable of three sources: the recent message time unless
            // it is Long.MIN_VALUE, then isNew when positive, then createTime. For example,
            // recentMsg null, isNew 0 and createTime 1000 gives 1000.
            if (matchUser.recentMsg != null && matchUser.recentMsg.createTime != Long.MIN_VALUE) {
                values.put("update_time", matchUser.recentMsg.createTime);
            } else if (matchUser.isNew > 0) {
                values.put("update_time", matchUser.isNew);
            } else {
                values.put("update_time", matchUser.createTime);
            }
            values.put("user_type", matchUser.status);
            values.put("user_info_json", JsonUtils.toJson(matchUser));
            if (cursor.moveToNext()) {
                LogUtils.logDebug(TAG, "saveOrUpdateFriendInfo: do update ");
                DBHelper.getInstance().update(getTableName(), selection, selectionArgs, values);
            } else {
                LogUtils.logDebug(TAG, "saveOrUpdateFriendInfo: do insert ");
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
     * An empty or null list clears the whole table at once, on the calling thread. A non-empty
     * list is converted inside a Runnable passed to DisplayUtils.runInBackground.
     */
    public static void saveFriendList(final String userID, final List<MatchUser> userList) {
        if (CollectionUtils.isEmpty(userList)) {
            DBHelper.getInstance().deleteAll(getTableName());
            return;
        }
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContentValues> valuesList = new ArrayList<>();
                    for (MatchUser user : userList) {
                        // With an empty userID every user is skipped, so replace receives an empty
                        // list; users without a uid are skipped one by one.
                        if (StringUtils.isEmpty(userID) || TextUtils.isEmpty(user.uid)) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("user_id", getUniqueId(userID, user.uid));
                        // Uses the same update_time rule as saveOrUpdateFriendInfo; the two must
                        // be changed together to keep rows consistent.
                        if (user.recentMsg != null && user.recentMsg.createTime != Long.MIN_VALUE) {
                            values.put("update_time", user.recentMsg.createTime);
                        } else if (user.isNew > 0) {
                            values.put("update_time", user.isNew);
                        } else {
                            values.put("update_time", user.createTime);
                        }
                        values.put("user_type", user.status);
                        values.put("user_info_json", JsonUtils.toJson(user));
                        valuesList.add(values);
                    }
                    DBHelper.getInstance().replace(getTableName(), valuesList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
