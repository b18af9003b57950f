package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** A task that earns coins: done mCount of mTotal times. */
public class GoldTask implements Serializable {
    public String mTaskNo;
    public String mDesc;
    public String mDisplayPrice;
    public String mJump;
    public int mCount;
    public int mTotal;
}
