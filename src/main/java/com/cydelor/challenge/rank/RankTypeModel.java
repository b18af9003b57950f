/*
 * Wraps one ranking list and its countdown as Gson parses them; type has no annotation, so Gson
 * reads it from the key type.
 */
package com.cydelor.challenge.rank;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankTypeModel implements Serializable {

    /**
     * 富豪
     */
    public static final int RANK_TYPE_RICH = 0;
    /**
     * 魅力
     */
    public static final int RANK_TYPE_CHARM = 0;

    @SerializedName("ranks")
    public List<RankModel> rankModel;
    @SerializedName("countdown")
    public int countdown;
    public int type;
}
