/*
 * Holds one ranked user as parsed by Gson; the alternate names let the same fields read responses
 * that use either key.
 */
package com.cydelor.challenge.rank;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RankModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("uid")
    public String uid;

    /**
     * Read from firstImg or, failing that, headImg; rankValue and rankId below follow the same
     * pattern.
     */
    @SerializedName(value = "firstImg", alternate = "headImg")
    public String userImage;

    @SerializedName("userName")
    public String userName;

    @SerializedName(value = "reward", alternate = "score")
    public double rankValue;

    @SerializedName(value = "rank", alternate = "ranking")
    public int rankId;

    @SerializedName("rankType")
    public int rankType; //榜单id

    /**
     * uid and userImage stay null with this constructor.
     */
    public RankModel(String userName, int rankValue, int rankId, int rankType) {
        this.userName = userName;
        this.rankValue = rankValue;
        this.rankId = rankId;
        this.rankType = rankType;
    }

    /**
     * Types 9 and 10 fall in neither isCharm nor isRich.
     */
    public boolean isCharm() {
        return rankType == 4 || rankType == 5 || rankType == 6 || rankType == 8;
    }

    public boolean isRich() {
        return rankType == 1 || rankType == 2 || rankType == 3 || rankType == 7;
    }
}
