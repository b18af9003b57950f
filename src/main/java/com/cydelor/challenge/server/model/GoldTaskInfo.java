package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The coin rewards and prices of the tasks, and the seconds until they refresh. */
public class GoldTaskInfo implements Serializable {
    public int mRewardInvite;
    public String mRewardInviteDisplay;
    public int mRewardInvited;
    public int mRewardInvitedActive;
    public String mRewardSignTask;
    public int mRewardGiveLike;
    public int mRewardCharmSelfie;
    public int mExpendChangeRandomGender;
    public int mExpendWhoLikeMe;
    public int mExpendSuperLike;
    public int mExpendRewind;
    public long mRefresh;
}
