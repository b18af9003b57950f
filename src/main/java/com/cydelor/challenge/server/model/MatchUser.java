package com.cydelor.challenge.server.model;

import com.cydelor.challenge.push.pushCore.FireBaseMessage;

import java.io.Serializable;

/**
 * A friend of the current user. friendState 0 is a normal friend, 1 a timed (dating) friend whose
 * status turns 2 when the time is over, 2 a friend from another source.
 */
public class MatchUser implements Serializable {
    public String uid;
    public String userName;
    public String headImg;
    public String firstImage;
    public int gender;
    public int age;
    public int status;
    public long birthTime;
    public int type;
    public int beDelete;
    public int fromType;
    public long createTime;
    public long updateTime;
    public int isTop;
    public int friendState;
    public long isNew;
    public int subType;
    public int friendType;
    public int id;
    public int onlineState = -1;
    public long onlineStateRequestTime;
    public boolean hasJustBeenAdd;
    public int cardType = 1;
    public int mIsCanBeViewed;
    public int datingActionStatus;
    public boolean isDatingLiveUser;
    public long expireTime = -1;
    public int sendType;
    public FireBaseMessage recentMsg;

    public String getHeadImageUrl() {
        return headImg;
    }

    public boolean isVip() {
        return subType == 1;
    }

    public boolean isDatingUser() {
        return friendState == 1;
    }

    /** A timed friend whose time is not over. */
    public boolean isDatingLiveUser() {
        return friendState == 1 && status == 0;
    }

    /** A friend one can still chat with: a normal friend not deleted, or a live timed friend. */
    public boolean isAliveUser() {
        return (friendState == 0 && beDelete == 0) || isDatingLiveUser();
    }

    /** Same rule as UserInListModel.isDisable. */
    public boolean isDisable() {
        if (friendState == 2) {
            return fromType == 1 || beDelete == 1;
        } else if (friendState == 1) {
            return status == 2 || status == 1;
        } else if (friendState == 0) {
            return beDelete == 1;
        }
        return true;
    }

    /** The chat type the message API takes: 2 for a timed friend, 1 for any other. */
    public int getChatType() {
        return isDatingUser() ? 2 : 1;
    }

    public String logUser() {
        return "MatchUser{uid=" + uid + ", name=" + userName + ", friendState=" + friendState
                + ", status=" + status + ", beDelete=" + beDelete + ", expireTime=" + expireTime + "}";
    }
}
