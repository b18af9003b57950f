package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** How many likes a user gave and received. */
public class LikeCountModel implements Serializable {
    public int likedCount;
    public int superLikedCount;
    public int otherLikedCount;
    public int likeCount;
    public int otherCount;
}
