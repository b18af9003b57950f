package com.cydelor.challenge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydelor.challenge.server.model.GameInviteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The challenge database as the app opens it: schema from LocalOpenHelper, rows through the tables. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDatabaseTest {

    @Test
    public void gameInviteIsKeptOncePerPairAndGame() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the "challenge" database that the GameInviteTable calls below work on, so it must
        // run before any of them.
        DBHelper.getInstance().connectDB(context, "challenge");

        GameInviteInfo invite = new GameInviteInfo("knife");
        invite.userId = "u1";
        invite.friendId = "f1";
        invite.inviteTime = 100;
        invite.state = 1;
        invite.roomId = "room-1";
        // Saving again for the same pair and game is expected to update the one row rather than
        // add a second: state goes from 1 to 3 and roomId stays "room-1".
        GameInviteTable.saveOrUpdate("u1", "f1", invite);
        invite.state = 3;
        GameInviteTable.saveOrUpdate("u1", "f1", invite);
        GameInviteInfo other = new GameInviteInfo("darts");
        other.inviteTime = 200;
        // A different gameId for the same pair adds a second row. The row is keyed by the "u1" and
        // "f1" arguments even though this object's userId and friendId are never set.
        GameInviteTable.saveOrUpdate("u1", "f1", other);

        List<GameInviteInfo> list = GameInviteTable.getList("u1", "f1");
        // Two rows: "knife" once despite two saves, and "darts" once. "darts" (inviteTime 200) is
        // expected before "knife" (100), so the list comes back newest invite first.
        assertEquals(2, list.size());
        assertEquals("darts", list.get(0).gameId);
        assertEquals("knife", list.get(1).gameId);
        assertEquals(3, list.get(1).state);
        assertEquals("room-1", list.get(1).roomId);

        // Removal is by pair and gameId, so only the "darts" row goes.
        GameInviteTable.remove("u1", "f1", "darts");
        assertEquals(1, GameInviteTable.getList("u1", "f1").size());
        // A pair with no rows yields an empty list, not null.
        assertTrue(GameInviteTable.getList("u1", "other").isEmpty());
    }

    @Test
    public void upgradeAddsTheTablesAndColumnsOfLaterVersions() {
        Context context = RuntimeEnvironment.getApplication();
        // The file lives in the app's database directory, so LocalOpenHelper opening the same name
        // finds it.
        File file = context.getDatabasePath("old_challenge");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the three chat tables are created, with their base columns, and the version is set
        // to 3. Opening the file with LocalOpenHelper therefore runs its upgrade path from 3.
        old.execSQL("CREATE TABLE ChatMessageHistories (_id INTEGER PRIMARY KEY, chat_id TEXT, msg TEXT, msgId TEXT)");
        old.execSQL("CREATE TABLE ChatHistories (_id INTEGER PRIMARY KEY, chat_index TEXT, chat_content TEXT, chat_id TEXT, chat_type TEXT)");
        old.execSQL("CREATE TABLE LatestChatMessageHistories (_id INTEGER PRIMARY KEY, chat_id TEXT, msg TEXT, msgId TEXT)");
        // One existing row, read back after the upgrade to show that upgrading keeps data.
        old.execSQL("INSERT INTO ChatMessageHistories (chat_id, msg, msgId) VALUES ('c', 'hello', 'm1')");
        old.setVersion(3);
        old.close();

        // getWritableDatabase is what triggers the upgrade, from 3 up to the helper's version,
        // which is asserted as 8 below.
        SQLiteDatabase db = new LocalOpenHelper(context, "old_challenge").getWritableDatabase();
        List<String> columns = columns(db, "ChatMessageHistories");
        assertTrue(columns.contains("flag"));
        assertTrue(columns.contains("translate"));
        assertTrue(columns.contains("imageWidth"));
        assertTrue(columns.contains("hasSensitiveWords"));
        // GameInvites and FriendLists are absent from the version-3 file, so the upgrade must
        // create them with these columns.
        assertTrue(columns(db, "GameInvites").contains("room_id"));
        assertTrue(columns(db, "FriendLists").contains("user_group"));
        try (Cursor c = db.rawQuery("SELECT msg FROM ChatMessageHistories", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello", c.getString(0));
        }
        assertEquals(8, db.getVersion());
        db.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }
}
