/*
 * Declares the local database schema as annotated nested classes: each class marked @Table stands
 * for one table, and each @Column String constant holds a column name with its storage type, a
 * primary-key flag and, where given, the schema version in since. The helper hands one version
 * number, 8, both to its parent constructor and through getSchemaVersion. Every since value in the
 * file lies between 2 and that number. Column names such as msgId, chat_id and imageUrl recur
 * across several tables, and each class keeps private copies of the version constants it reads.
 */
package com.cydelor.challenge.database;

import android.content.Context;

public class LocalOpenHelper extends DefaultOpenHelper {

    /**
     * Current schema version; the since values below run from 2 to 8, so a table or column tagged
     * with a number above 8 would be newer than this value.
     */
    private static final int SCHEMA_VERSION = 8;

    protected LocalOpenHelper(Context context, String databaseName) {
        // The fixed constant is passed up rather than taken from the caller, so every instance is
        // opened at version 8 whatever databaseName is given.
        super(context, databaseName, SCHEMA_VERSION);
    }

    @Override
    protected int getSchemaVersion() {
        // Returns the same constant given to the superclass constructor, which keeps the two
        // version numbers equal.
        return SCHEMA_VERSION;
    }

    /**
     * Carries no since value, unlike the tables declared after ChatMessageHistory; rows are keyed
     * by an INTEGER _id and every other column is stored as TEXT.
     */
    @Table
    public class ChatHistory {

        @Column(primaryKey = true, type = Column.FieldType.INTEGER)
        public static final String ID = "_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_INDEX = "chat_index";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_CONTENT = "chat_content";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_ID = "chat_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_TYPE = "chat_type";

    }

    /**
     * Its three private version constants are declared out of numeric order (4, 3, 8); only their
     * values matter to the since attributes that read them.
     */
    @Table
    public class ChatMessageHistory {
        /**
         * add flag and translate field
         */
        private static final int HAS_MEG_FLAG = 4;
        /**
         * add msgId field
         */
        private static final int HAS_MEG_ID = 3;
        /**
         * add image width/height
         */
        private static final int IMAGE_SIZE = 8;

        @Column(primaryKey = true, type = Column.FieldType.INTEGER)
        public static final String ID = "_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_ID = "chat_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String FROM_UID = "fuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String TO_UID = "tuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String MSG = "msg";

        @Column(type = Column.FieldType.INTEGER)
        public static final String SEND_TYPE = "sendType";

        @Column(type = Column.FieldType.INTEGER)
        public static final String MSG_TYPE = "msgType";

        @Column(type = Column.FieldType.TEXT)
        public static final String IMAGE_URL = "imageUrl";

        /**
         * Tagged with IMAGE_SIZE, version 8, though it sits among untagged columns; its partner
         * imageWidth appears further down with the same version.
         */
        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_HEIGHT = "imageHeight";

        @Column(type = Column.FieldType.TEXT)
        public static final String BIG_PHOTO = "bigPhoto";

        @Column(type = Column.FieldType.INTEGER)
        public static final String CREATE_TIME = "createTime";

        @Column(type = Column.FieldType.INTEGER)
        public static final String IS_READ = "isRead";

        /**
         * Reads HAS_MEG_ID, so msgId is recorded at version 3, one below flag and translate.
         */
        @Column(since = HAS_MEG_ID, type = Column.FieldType.TEXT)
        public static final String MEG_ID = "msgId";

        @Column(since = HAS_MEG_FLAG, type = Column.FieldType.INTEGER)
        public static final String MEG_FLAG = "flag";

        @Column(since = HAS_MEG_FLAG, type = Column.FieldType.TEXT)
        public static final String TRANSLATE = "translate";

        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_WIDTH = "imageWidth";

        /**
         * Shares version 8 with the image size columns by reusing IMAGE_SIZE rather than a
         * constant of its own.
         */
        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String HAS_SENSITIVE_WORDS = "hasSensitiveWords";
    }

    /**
     * The since value reads a private constant of the nested class, which the enclosing class may
     * access; it resolves to 2, the lowest version in the file. The columns mirror
     * ChatMessageHistory's except flag, translate and hasSensitiveWords.
     */
    @Table(since = LatestChatMessageHistory.HAS_LATEST_RECODE)
    public class LatestChatMessageHistory {
        /**
         * add latest recode
         */
        private static final int HAS_LATEST_RECODE = 2;
        /**
         * add msgId field
         */
        private static final int HAS_MEG_ID = 3;
        /**
         * add image width/height
         */
        private static final int IMAGE_SIZE = 8;

        @Column(primaryKey = true, type = Column.FieldType.INTEGER)
        public static final String ID = "_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_ID = "chat_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String FROM_UID = "fuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String TO_UID = "tuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String MSG = "msg";

        @Column(type = Column.FieldType.INTEGER)
        public static final String SEND_TYPE = "sendType";

        @Column(type = Column.FieldType.INTEGER)
        public static final String MSG_TYPE = "msgType";

        @Column(type = Column.FieldType.TEXT)
        public static final String IMAGE_URL = "imageUrl";

        @Column(type = Column.FieldType.TEXT)
        public static final String BIG_PHOTO = "bigPhoto";

        @Column(type = Column.FieldType.INTEGER)
        public static final String CREATE_TIME = "createTime";

        @Column(type = Column.FieldType.INTEGER)
        public static final String IS_READ = "isRead";

        /**
         * msgId arrives at version 3 here as in ChatMessageHistory, one version after this table
         * itself.
         */
        @Column(since = HAS_MEG_ID, type = Column.FieldType.TEXT)
        public static final String MEG_ID = "msgId";

        /**
         * Both image size columns take version 8, matching the other tables that store imageWidth
         * and imageHeight.
         */
        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_WIDTH = "imageWidth";

        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_HEIGHT = "imageHeight";
    }

    /**
     * The table appears at version 4; user_group alone is tagged with MATCH_LIST, version 5, so it
     * is one version newer than the rest of the columns.
     */
    @Table(since = FriendList.FRIEND_LIST)
    public class FriendList {
        private static final int FRIEND_LIST = 4;
        private static final int MATCH_LIST = 5;

        /**
         * Keyed by the TEXT user_id rather than an INTEGER _id, so the table holds at most one row
         * per user id.
         */
        @Column(primaryKey = true, type = Column.FieldType.TEXT)
        public static final String USER_ID = "user_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String INFO_JSON = "user_info_json";

        @Column(type = Column.FieldType.INTEGER)
        public static final String UPDATE_TIME = "update_time";

        /**
         * 用户类型
         */
        @Column(type = Column.FieldType.INTEGER)
        public static final String USER_TYPE = "user_type";

        /**
         * 用户组
         */
        @Column(since = MATCH_LIST, type = Column.FieldType.INTEGER)
        public static final String USER_GROUP = "user_group";
    }

    /**
     * Created at version 5; room_id is tagged with ROOM, version 7, two versions after the table.
     */
    @Table(since = GameInvite.GAME_INVITES)
    public class GameInvite {
        // table created
        private static final int GAME_INVITES = 5;
        // room added
        private static final int ROOM = 7;

        /**
         * The INTEGER _id is the primary key, while unique_id is a separate TEXT column with no
         * key flag.
         */
        @Column(primaryKey = true, type = Column.FieldType.INTEGER)
        public static final String ID = "_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String UNIQUE_ID = "unique_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String GAME_ID = "game_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String GAME_NAME = "game_name";

        @Column(type = Column.FieldType.TEXT)
        public static final String USER_ID = "user_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String FRIEND_ID = "friend_id";

        @Column(type = Column.FieldType.INTEGER)
        public static final String STATE = "state";

        @Column(type = Column.FieldType.INTEGER)
        public static final String INVITE_TIME = "invite_time";

        @Column(type = Column.FieldType.INTEGER)
        public static final String EXPIRED_TIME = "expired_time";

        @Column(since = ROOM, type = Column.FieldType.TEXT)
        public static final String ROOM_ID = "room_id";

    }

    /**
     * Created at version 6; the two image size columns carry version 8 while every other column
     * has no since of its own.
     */
    @Table(since = NotifyMessageHistory.NOTIFY_PUSH)
    public class NotifyMessageHistory {
        // table created
        private static final int NOTIFY_PUSH = 6;
        // image width/height added
        private static final int IMAGE_SIZE = 8;

        /**
         * Keyed by the TEXT message id rather than an _id column, so two rows cannot share one
         * msgId.
         */
        @Column(primaryKey = true, type = Column.FieldType.TEXT)
        public static final String MEG_ID = "msgId";

        @Column(type = Column.FieldType.TEXT)
        public static final String CHAT_ID = "chat_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String FROM_UID = "fuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String TO_UID = "tuid";

        @Column(type = Column.FieldType.TEXT)
        public static final String MSG = "msg";

        @Column(type = Column.FieldType.INTEGER)
        public static final String SEND_TYPE = "sendType";

        @Column(type = Column.FieldType.INTEGER)
        public static final String MSG_TYPE = "msgType";

        @Column(type = Column.FieldType.TEXT)
        public static final String IMAGE_URL = "imageUrl";

        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_HEIGHT = "imageHeight";

        @Column(type = Column.FieldType.TEXT)
        public static final String BIG_PHOTO = "bigPhoto";

        @Column(type = Column.FieldType.INTEGER)
        public static final String CREATE_TIME = "createTime";

        @Column(type = Column.FieldType.INTEGER)
        public static final String IS_READ = "isRead";

        @Column(since = IMAGE_SIZE, type = Column.FieldType.INTEGER)
        public static final String IMAGE_WIDTH = "imageWidth";

    }

    /**
     * VOICE_CALLS and ROOM are both 7, so room_id carries the same version as the table it belongs
     * to.
     */
    @Table(since = VoiceCallsInvite.VOICE_CALLS)
    public class VoiceCallsInvite {
        // table created
        private static final int VOICE_CALLS = 7;
        // room added
        private static final int ROOM = 7;

        @Column(primaryKey = true, type = Column.FieldType.INTEGER)
        public static final String ID = "_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String UNIQUE_ID = "unique_id";

        /**
         * A single TEXT body column stands where GameInvite has game_id and game_name; the state,
         * time and room columns otherwise match GameInvite's.
         */
        @Column(type = Column.FieldType.TEXT)
        public static final String VOICE_CALLS_BODY = "voice_calls_body";

        @Column(type = Column.FieldType.TEXT)
        public static final String USER_ID = "user_id";

        @Column(type = Column.FieldType.TEXT)
        public static final String FRIEND_ID = "friend_id";

        @Column(type = Column.FieldType.INTEGER)
        public static final String STATE = "state";

        @Column(type = Column.FieldType.INTEGER)
        public static final String INVITE_TIME = "invite_time";

        @Column(type = Column.FieldType.INTEGER)
        public static final String EXPIRED_TIME = "expired_time";

        /**
         * Tagged with ROOM, which equals VOICE_CALLS, so this column's since matches the table's
         * own since of 7.
         */
        @Column(since = ROOM, type = Column.FieldType.TEXT)
        public static final String ROOM_ID = "room_id";

    }
}
