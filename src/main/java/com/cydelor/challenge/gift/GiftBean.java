/*
 * Models a catalogue item parsed from JSON through the Gson names on its fields, and derives a
 * request body and local effect file paths from its goods id. The effect files live under
 * SubscriptionBanners.GiftPaths.resourcePath in a folder named after mGoodsId, which holds an
 * images folder and a data.json file. isEffectExist checks only for the data.json file.
 */
package com.cydelor.challenge.gift;

import com.google.gson.annotations.SerializedName;
import com.cydelor.challenge.util.SubscriptionBanners;

import java.io.File;
import java.io.Serializable;

public class GiftBean implements Serializable {
    private static final long serialVersionUID = -6787700480452055968L;

    //1=hot, 2 =new
    public static final int BADGE_HOT = 1;
    public static final int BADGE_NEW = 2;

    @SerializedName("goodsNo")
    public String mGoodsId;
    @SerializedName("goodsDesc")
    public String mGoodsName;
    @SerializedName("price")
    public int mPrice;
    @SerializedName("num")
    public int num;
    @SerializedName("targetDesc")
    public String targetDesc;
    @SerializedName("tag")
    public int mBadgeType;
    @SerializedName("firstImg")
    public String mStaticUrl;
    @SerializedName("dynamicUrl")
    public String mEffectUrl;
    @SerializedName("lang")
    public String lang;
    /**
     * Gson builds the object through the no-argument constructor, so 4 stays when the JSON has no
     * goodsType. isGift treats only 4 as a gift, so the received list screen files every other
     * value as a charm item.
     */
    @SerializedName("goodsType")
    public int mGoodsType = 4; //4 is gift

    /**
     * Concatenates the JSON text by hand; for example, id g1 and order o9 give {"goodsNo":
     * "g1","orderId": "o9"}.
     */
    public String getBody(String orderId) {
        return "{\"goodsNo\": \"" +
                mGoodsId +
                "\"," +
                "\"orderId\": \"" +
                orderId +
                "\"}";
    }

    public boolean isGift() {
        return mGoodsType == 4;
    }

    public String getStaticUrl() {
        return mStaticUrl;
    }

    public String getEffectAssetsFolder() {
        return SubscriptionBanners.GiftPaths.resourcePath + File.separator + mGoodsId + File.separator + "images";
    }

    public String getEffectFile() {
        return SubscriptionBanners.GiftPaths.resourcePath + File.separator + mGoodsId + File.separator + "data.json";
    }

    public boolean isEffectExist() {
        final File f = new File(getEffectFile());
        return f.exists();
    }
}
