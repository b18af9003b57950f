package com.cydelor.challenge.server.model;

import com.cydelor.challenge.user.UserInListModel;

import java.io.Serializable;
import java.util.List;

/** One page of the friend list: flag 1 means more pages follow from timeStamp. */
public class FriendListResult implements Serializable {
    public List<UserInListModel> friendsList;
    public int flag;
    public long timeStamp;
}
