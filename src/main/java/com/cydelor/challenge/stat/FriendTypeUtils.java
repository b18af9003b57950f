package com.cydelor.challenge.stat;

/**
 * Names the way a chat friend was met (friendType, as the chat list filters use it) for the
 * "from" parameter of tracked events.
 */
public class FriendTypeUtils {
    public static final int TYPE_WINK = 1;
    public static final int TYPE_PLAYER = 2;
    public static final int TYPE_RING = 3;
    public static final int TYPE_POST_OFFICE = 4;
    public static final int TYPE_MONEY_TREE = 5;

    public static String getSourceName(int friendType) {
        switch (friendType) {
            case TYPE_WINK:
                return "wink";
            case TYPE_PLAYER:
                return "player";
            case TYPE_RING:
                return "ring";
            case TYPE_POST_OFFICE:
                return "post_office";
            case TYPE_MONEY_TREE:
                return "money_tree";
            default:
                return "match";
        }
    }
}
