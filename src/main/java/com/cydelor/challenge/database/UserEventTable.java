package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.systemPush.RulesItem;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.List;

/**
 * Records what each user did (join_pk, send_gift, receive_like ...) with the time, so that pushes
 * can be kept to the users whose recent actions match their rules.
 */
public final class UserEventTable {
    private static final String TABLE = "UserEvents";
    private static boolean created;

    private UserEventTable() {
    }

    private static synchronized SQLiteDatabase db() {
        if (!DBHelper.getInstance().isConnected()) {
            return null;
        }
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY, uid TEXT, event TEXT, count INTEGER, time INTEGER)");
            created = true;
        }
        return db;
    }

    /** Records one occurrence of event by uid now. */
    public static void saveEvent(String uid, String event) {
        insert(uid, event, 1);
    }

    /** Records occurrences so that the total of event for uid becomes count; a lower count records none. */
    public static void updateEvent(String uid, String event, int count) {
        int delta = count - countEvents(uid, event, 0);
        if (delta > 0) {
            insert(uid, event, delta);
        }
    }

    private static void insert(String uid, String event, int count) {
        SQLiteDatabase db = db();
        if (db == null || uid == null || event == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("event", event);
        values.put("count", count);
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    /** Occurrences of event by uid since the given time (milliseconds). */
    public static int countEvents(String uid, String event, long since) {
        SQLiteDatabase db = db();
        if (db == null || uid == null || event == null) {
            return 0;
        }
        try (Cursor c = db.rawQuery("SELECT SUM(count) FROM " + TABLE + " WHERE uid = ? AND event = ? AND time >= ?",
                new String[]{uid, event, String.valueOf(since)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * True when, for the current user, every rule holds: the count of the rule's event within the
     * last hours and minutes (all time when both are -1) is above min and at most max.
     */
    public static boolean checkRules(List<RulesItem> rules) {
        if (rules == null || rules.isEmpty()) {
            return true;
        }
        UserBaseInfo user = UserManager.getInstance().getCurrentUser();
        String uid = user == null ? null : user.uid;
        long now = System.currentTimeMillis();
        for (RulesItem rule : rules) {
            long window = 0;
            if (rule.hours > 0) {
                window += rule.hours * 3600_000L;
            }
            if (rule.minutes > 0) {
                window += rule.minutes * 60_000L;
            }
            long since = window > 0 ? now - window : 0;
            int count = countEvents(uid, rule.ruleName, since);
            if (!(rule.min < count && count <= rule.max)) {
                return false;
            }
        }
        return true;
    }
}
