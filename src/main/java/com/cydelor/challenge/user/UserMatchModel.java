/*
 * Holds one card in a match list as a serializable record whose public fields are filled directly,
 * with Gson reading the JSON keys "userType" and "canSee" into cardType and mIsCanBeViewed.
 * cardType separates user cards from question cards, and toMatchUser copies a chosen subset of a
 * model's fields into a MatchUser.
 */
package com.cydelor.challenge.user;

import com.google.gson.annotations.SerializedName;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.network.NetworkTime;

import java.io.Serializable;

public class UserMatchModel implements Serializable {

    /**
     * Values for likeState, which toMatchUser copies into MatchUser.type.
     */
    public static final int LIKE_STATE_DEFALUT = 0;
    public static final int LIKE_STATE_LIKE = 1;
    public static final int LIKE_STATE_SUPER_LIKE = 2;

    /**
     * Values for cardType; isGenderQuestion is true only for MATCH_TYPE_QUESTION.
     */
    public static final int MATCH_TYPE_USER = 1;
    public static final int MATCH_TYPE_QUESTION = 2;

    private static long defaultVersion = 1;
    public String userName;
    public int gender;
    public String uid;
    public String headImg;
    public int subType;
    public int likeState;
    public long birthTime = Long.MIN_VALUE;
    public String location;
    public long createTime = Long.MIN_VALUE;
    public boolean hasJustBeenAdd;
    /**
     * Starts at -1 and is not read by toMatchUser, which derives onlineState from the boolean
     * online instead.
     */
    public int onlineState = -1;
    @SerializedName("userType")
    public int cardType = 1; // Used to distinguish the user card and question card
    public long afterLastActTime;
    public int distance;
    public String description;
    public String source;
    public int headImgNum;
    /**
     * Which of the user's photos the card shows.
     */
    public int mHeadImageIndex;
    public boolean online;
    public boolean isVisible = true; // whether is can show in view
    @SerializedName("canSee")
    public int mIsCanBeViewed = 0;
    public int mAge;
    public int giftNum;

    public boolean isGenderQuestion() {
        return cardType == MATCH_TYPE_QUESTION;
    }

    public String getHeadImageUrl() {
        return headImg;
    }

    /**
     * Converts the model passed in, not this instance; friendState and friendType are reset to 0.
     */
    public MatchUser toMatchUser(UserMatchModel userMatchModel) {
        MatchUser matchUser = new MatchUser();
        matchUser.userName = userMatchModel.userName;
        matchUser.uid = userMatchModel.uid;
        matchUser.gender = userMatchModel.gender;
        matchUser.headImg = userMatchModel.headImg;
        matchUser.type = userMatchModel.likeState;
        matchUser.subType = userMatchModel.subType;
        matchUser.createTime = userMatchModel.createTime;
        // Maps the online flag to 1 for true and 0 for false.
        matchUser.onlineState = userMatchModel.online ? 1 : 0;
        matchUser.friendState = 0;
        matchUser.friendType = 0;
        // Replaces the createTime copied above, so the result carries NetworkTime.getTime()
        // divided by 1000; for example, 1700000000123 becomes 1700000000.
        matchUser.createTime = NetworkTime.getTime() / 1000;
        return matchUser;
    }
}
