/*
 * Serializable record of one purchasable product. Gson fills the @SerializedName fields from JSON
 * keys such as productId, price and price_amount_micros. The untagged fields (free period, period
 * units, per-unit price, labels, priority, selection flag) map under their own Java names when
 * those keys appear, and otherwise are filled elsewhere.
 */
package com.cydelor.challenge.subscription;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubsGoods implements Serializable {
    private static final long serialVersionUID = 3381566311973808616L;
    /**
     * One known value of mType.
     */
    public static final String GOODS_TYPE_GOLD_COIN = "goldCoin";

    @SerializedName("productId")
    public String mProductId;

    @SerializedName("type")
    public String mType;

    @SerializedName("price")
    public String mPrice;

    @SerializedName("price_currency_code")
    public String mPriceCurrencyCode;

    /**
     * The price in micro-units of the currency, where 1,000,000 micros make one unit; for example,
     * 4990000 is 4.99.
     */
    @SerializedName("price_amount_micros")
    public long mPriceAmountMicros;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("freeTrialPeriod")
    public String mFreeTrialPeriod;

    @SerializedName("tag")
    public int tag;

    public int mFreePeriod;
    public String mFreePeriodCode;
    public int mTotalPeriod;
    public int mPeriod;
    public String mPeriodCode;
    public String mSinglePrice;
    public String mSaleLabel;
    public String mIntroduce;
    public String mIntroduceContent;
    public String mSave;
    public String mFreeUnit;
    public String mUnit;
    public String mUnitShort;
    public String mUnitPrice;
    public int mPriority;
    public boolean mIsSelected;

    @SerializedName("subscriptionPeriod")
    public String mSubscriptionPeriod;
}
