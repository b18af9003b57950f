/*
 * A user row in a list, parsed by Gson, with rules derived from its friend state and a
 * field-by-field conversion to MatchUser. Every case isCloseUser accepts also makes isDisable
 * true.
 */
package com.cydelor.challenge.user;

import com.google.gson.annotations.SerializedName;
import com.cydelor.challenge.server.model.MatchUser;

import java.io.Serializable;

public class UserInListModel implements Serializable {

    public String uid;
    public String userName;
    @SerializedName(value = "headImg", alternate = {"firstImg"})
    public String headImg;
    public int gender;
    public int status = 0;
    public long birthTime;
    public int type;
    public int beDelete; //关联账号已删除 0未删除 1已删除
    public int fromType;
    public long createTime;

    public int isTop;
    public int friendState;
    public long isNew;

    public int subType; //0普通用户，1地位用户
    public int friendType;
    public int id;

    public boolean isCloseUser() {
        // friendState 2 depends on fromType being 1, friendState 1 on a status of 1 or 2, and any
        // other state gives false.
        if (friendState == 2) {
            return fromType == 1;
        } else if (friendState == 1) {
            return status == 2 || status == 1;
        }
        return false;
    }

    public boolean isDisable() {
        // Adds beDelete == 1 to the isCloseUser rules for states 2 and 0, and any friendState
        // other than 0, 1 or 2 counts as disabled.
        if (friendState == 2) {
            return fromType == 1 || beDelete == 1;
        } else if (friendState == 1) {
            return status == 2 || status == 1;
        } else if (friendState == 0) {
            return beDelete == 1;
        } else {
            return true;
        }
    }

    public MatchUser toMatchUser() {
        MatchUser user = new MatchUser();
        user.friendState = friendState;
        user.isTop = isTop;
        user.userName = userName;
        user.gender = gender;
        user.headImg = headImg;
        user.uid = uid;
        user.birthTime = birthTime;
        user.createTime = createTime;
        user.status = status;
        user.type = type;
        user.beDelete = beDelete;
        user.fromType = fromType;
        user.isNew = isNew;
        user.subType = subType;
        user.friendType = friendType;
        user.id = id;

        return user;
    }
}
