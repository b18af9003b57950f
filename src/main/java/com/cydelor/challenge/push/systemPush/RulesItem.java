/*
 * Serializable rule with a name, min and max bounds and an optional hours and minutes window, plus
 * string ids for user actions.
 */
package com.cydelor.challenge.push.systemPush;

import java.io.Serializable;

public class RulesItem implements Serializable {
    private static final Long serialVersionUID = 1L;

    public int min;
    public int max;

    //规则
    public String ruleName;

    /**
     * Both hours and minutes stay at -1 when the JSON gives no value for them.
     */
    public int hours = -1;
    public int minutes = -1;


    /**
     * Lower-case identifiers for user actions such as matching, joining a feature, and receiving
     * or sending likes, messages and gifts.
     */
    public static final String ACTION_TYPE_MATCH = "match";//匹配
    public static final String ACTION_TYPE_CREATE_ACCOUNT = "create_account";//创建账号
    public static final String ACTION_TYPE_JOIN_POST_OFFICE = "join_post_office";//进入post office
    public static final String ACTION_TYPE_JOIN_DNA_TEST = "join_dna_test";//进入dna test
    public static final String ACTION_TYPE_JOIN_PK = "join_pk";//进入face pk
    public static final String ACTION_TYPE_JOIN_SWIPE = "join_swipe";//进入swipe
    public static final String ACTION_TYPE_JOIN_MONEY_TREE = "join_money_tree";//进入摇钱树
    public static final String ACTION_TYPE_JOIN_RING = "join_ring";
    public static final String ACTION_TYPE_JOIN_WINK = "join_wink";
    public static final String ACTION_TYPE_JOIN_STICKERS_INDIA = "join_stickers_india";
    public static final String ACTION_TYPE_JOIN_STICKERS_NORMAL = "join_stickers_normal";
    public static final String ACTION_TYPE_RECEIVE_SUPER_LIKE = "receive_super_like";
    public static final String ACTION_TYPE_RECEIVE_LIKE = "receive_like";
    public static final String ACTION_TYPE_RECEIVE_MESSAGE = "receive_message";
    public static final String ACTION_TYPE_RECEIVE_GIFT = "receive_gift";
    public static final String ACTION_TYPE_SEND_SUPER_LIKE= "send_super_like";
    public static final String ACTION_TYPE_SEND_LIKE = "send_like";
    public static final String ACTION_TYPE_SEND_MESSAGE = "send_message";
    public static final String ACTION_TYPE_SEND_GIFT = "send_gift";
    public static final String ACTION_TYPE_SEND_DISLIKE = "send_dislike";

    @Override
    public String toString() {
        // Renders for example "2 < match <= 5 in 1 hours 30minutes"; unset hours and minutes print
        // as -1.
        return min + " < " + ruleName + " <= " + max + " in " + hours + " hours " + minutes + "minutes";
    }
}
