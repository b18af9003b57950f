/*
 * Holds one coin package for display: the store fields from SubsGoods plus a coin amount and
 * description that assignment copies from a server gift.
 */
package com.cydelor.challenge.gold;

import com.cydelor.challenge.gift.GiftBean;
import com.cydelor.challenge.subscription.SubsGoods;

import java.io.Serializable;

/**
 * 金币礼包的实体类
 */

public class GoldCoinPackage extends SubsGoods implements Serializable {

    public long mGoldAmount;
    public String mGoldDesc;

    public void assignment(GiftBean giftBean) {
        mProductId = giftBean.mGoodsId;
        mGoldAmount = giftBean.mPrice;
        mGoldDesc = giftBean.mGoodsName;
    }
}
