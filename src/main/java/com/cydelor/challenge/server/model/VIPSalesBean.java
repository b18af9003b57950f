package com.cydelor.challenge.server.model;

import com.cydelor.challenge.server.response.SubGoodsResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A VIP sale: type 1 while the sale is on, its remaining seconds when fetched at mUpdateTime, and
 * the subscriptions on sale.
 */
public class VIPSalesBean implements Serializable {
    public int type;
    public long remainingTime;
    public long remainingSecond;
    public long mFreeCountdown;
    public int mSubscriptionType;
    public long mUpdateTime;
    public List<SubGoodsResponse> mSubscriptionList;

    /** Seconds of the sale left now: the remaining seconds less the time since the fetch. */
    public long getRemainTime() {
        long passed = mUpdateTime > 0 ? (System.currentTimeMillis() - mUpdateTime) / 1000 : 0;
        return Math.max(0, remainingSecond - passed);
    }

    public boolean isInSales() {
        return type == 1 && getRemainTime() > 0;
    }
}
