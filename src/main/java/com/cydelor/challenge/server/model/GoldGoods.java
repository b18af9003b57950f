package com.cydelor.challenge.server.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A thing to buy with coins in the task center. tag 1 marks it as hot. */
public class GoldGoods implements Serializable {
    public String mGoodsNo;
    public String mGoodsDesc;
    public String mDisplayPrice;
    public String mJump;
    public int mPrice;
    public int tag;
    public ArrayList<VIPGoods> mVIPList;
}
