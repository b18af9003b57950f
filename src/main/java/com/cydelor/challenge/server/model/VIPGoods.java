package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** A VIP offer bought with coins: its goods number, period and price in coins. */
public class VIPGoods implements Serializable {
    public String mGoodsNo;
    public String mPeriodCode;
    public int mNum;
    public int mPrice;
    public int tag;
}
