/*
 * Serializable result model whose Gson key "limit" maps to limitCount; matchTimestamp holds -1
 * until a value is set.
 */
package com.cydelor.challenge.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public long ttl;

    //购买后剩余次数
    public int buyRemain = 0;

    //正常模式下剩余次数
    public int remain;

    //最大匹配次数
    @SerializedName("limit")
    public int limitCount = 0;

    //是否匹配成功
    public boolean isMatched;

    //匹配成功的时间戳
    public long matchTimestamp = -1;
}
