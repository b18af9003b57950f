package com.cydelor.challenge.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * A stranger who sent gifts: the gifts wait mRemainTime more seconds, out of a day, for an answer.
 */
public class StrangerUser implements Serializable {
    private static final long WAIT_SECONDS = 24 * 60 * 60;

    public String uid;
    public String userName;
    public String headImg;
    public long mRemainTime;
    public List<StrangerGift> mGiftList;

    public String getUniqueId() {
        return "stranger_gift_" + uid;
    }

    /** The share of the waiting time left, 0 to 100. */
    public int getProgress() {
        long left = Math.max(0, Math.min(mRemainTime, WAIT_SECONDS));
        return (int) (left * 100 / WAIT_SECONDS);
    }
}
