package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The daily limits and counters the server sends when the match page starts. */
public class ChallengeInitResult implements Serializable {
    public int likeNum;
    public int superLikeNum;
    public int cancelNum;
    public int buyCancelNum;
    public int buySuperLikeNum;
    public int beSuperLikedNum;
    public int beLikedNum;
    public int sentSuperLIkedNum;
    public int matchNum;
    public long ttl;
    public long currentTime;
    public boolean headIllegal;
}
