/*
 * Builds the fixed list of filter tags for the friend chat list, each with a string resource, an
 * integer type, and enabled and selected flags. The first entry, type -1, starts enabled and
 * selected. The others start disabled and unselected, so the list opens with only that entry
 * active. Each call returns a new list.
 */
package com.cydelor.challenge.chat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.bean.TagFilterItem;
import com.cydelor.challenge.util.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendFilterItem extends TagFilterItem {
    public static List<FriendFilterItem> getFriendFilterList() {
        List<FriendFilterItem> tagFilterList = new ArrayList<>();

        // Each entry reuses the variable but is a new object, so later assignments do not change
        // items already added.
        FriendFilterItem friendFilterItem = new FriendFilterItem();
        friendFilterItem.setNameID(R.string.snap_chat_chat_stranger_filter_all);
        friendFilterItem.setType(-1);
        friendFilterItem.setEnable(true);
        friendFilterItem.setSelected(true);
        tagFilterList.add(friendFilterItem);

        friendFilterItem = new FriendFilterItem();
        friendFilterItem.setNameID(R.string.snap_chat_chat_stranger_filter_wink);
        friendFilterItem.setType(1);
        friendFilterItem.setEnable(false);
        friendFilterItem.setSelected(false);
        tagFilterList.add(friendFilterItem);

        friendFilterItem = new FriendFilterItem();
        friendFilterItem.setNameID(R.string.snap_chat_chat_stranger_filter_ring);
        friendFilterItem.setType(3);
        friendFilterItem.setEnable(false);
        friendFilterItem.setSelected(false);
        tagFilterList.add(friendFilterItem);

        friendFilterItem = new FriendFilterItem();
        friendFilterItem.setNameID(R.string.snap_chat_chat_stranger_filter_mysterious_post_office);
        friendFilterItem.setType(4);
        friendFilterItem.setEnable(false);
        friendFilterItem.setSelected(false);
        tagFilterList.add(friendFilterItem);

        friendFilterItem = new FriendFilterItem();
        friendFilterItem.setNameID(R.string.snap_chat_shake_money_tree_chat_list);
        friendFilterItem.setType(5);
        friendFilterItem.setEnable(false);
        friendFilterItem.setSelected(false);
        tagFilterList.add(friendFilterItem);

        // The type 2 entry is appended last, and only when PackageInfo.isGameEnabled returns true.
        // The list therefore has six entries with it and five without, and the types are not in
        // numeric order: -1, 1, 3, 4, 5, 2.
        if (PackageInfo.isGameEnabled()) {
            friendFilterItem = new FriendFilterItem();
            friendFilterItem.setNameID(R.string.sc_dialog_game_name_player);
            friendFilterItem.setType(2);
            friendFilterItem.setEnable(false);
            friendFilterItem.setSelected(false);
            tagFilterList.add(friendFilterItem);
        }
        return tagFilterList;
    }
}
