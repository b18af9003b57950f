/*
 * Serializable product record. Gson fills the fields marked with @SerializedName from JSON keys,
 * and the unannotated fields hold display data set elsewhere. The two price helpers format an
 * amount from micros and fall back to the raw price text.
 */
package com.cydelor.justshot.subscribe;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cydelor.util.PriceFormatUtil;

import java.io.Serializable;

public class SubsGoods implements Serializable {


    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 3381566311973808616L;

    @SerializedName("productId")
    public String mProductId;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("price")
    public String mPrice;
    @SerializedName("tag")
    public int tag;
    @SerializedName("price_currency_code")
    public String mPriceCurrencyCode;
    /**
     * Price in millionths of a currency unit, as Google Play reports it; 1990000 means 1.99.
     */
    @SerializedName("price_amount_micros")
    public long mPriceAmountMicros;
    @SerializedName("type")
    public String mType;
    @SerializedName("subscriptionPeriod")
    public String mSubscriptionPeriod;
    @SerializedName("freeTrialPeriod")
    public String mFreeTrialPeriod;

    /**
     * Formats from micros and currency code. It falls back to mPrice when the formatter returns
     * empty or when mPrice is "--", so a "--" price is always shown as is.
     */
    public String getFixPrice() {
        String fix = PriceFormatUtil.formatPrice(mPriceAmountMicros, mPriceCurrencyCode);
        if (TextUtils.isEmpty(fix) || "--".equals(mPrice)) {
            fix = mPrice;
        }
        return fix;
    }

    public String getFixUniPrice() {
        // Same fallback as getFixPrice. The per-unit amount depends on mPeriod, which the
        // annotations do not fill from JSON, so it stays 0 unless assigned.
        String fix = PriceFormatUtil.formatUnitPrice(mPriceAmountMicros, mPeriod, mPriceCurrencyCode);
        if (TextUtils.isEmpty(fix) || "--".equals(mPrice)) {
            fix = mPrice;
        }
        return fix;
    }


    public boolean mIsSelected;
    public static final String GOODS_TYPE_GOLD_COIN = "goldCoin";
    public String mIntroduce;
    public int mPeriod;
    public String mPeriodCode;
    public int mFreePeriod;
    public String mFreePeriodCode;
    public int mPriority;
    public String mUnit;
    public String mSave;
    public int mTotalPeriod;
    public String mFreeUnit;
    public String mUnitPrice;
    public String mIntroduceContent;


    public String mSaleLabel;
    public String mSinglePrice;
    public String mUnitShort;
}
