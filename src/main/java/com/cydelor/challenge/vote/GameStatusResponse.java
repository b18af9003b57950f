package com.cydelor.challenge.vote;

import java.io.Serializable;

/** Server answer for the activity state between two users: seconds remaining and the friend type. */
public class GameStatusResponse implements Serializable {
    /** Seconds remaining; 0 or less when the activity is over. */
    public long expireTime;
    public int friendType;
}
