package com.cydelor.challenge.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One gift that a stranger sent, with the greeting that came with it, as the server sends it.
 */
public class StrangerGift implements Serializable {
    @SerializedName("goodsNo")
    public String mGoodsId;
    @SerializedName("firstImg")
    public String mStaticUrl;
    @SerializedName("greeting")
    public String mGreeting;

    public String getStaticUrl() {
        return mStaticUrl;
    }
}
