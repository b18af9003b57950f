package com.cydelor.challenge.vote;

import java.io.Serializable;

/** Server answer for a square activity's status (wink, ring, face PK): remaining tries and timer. */
public class DatingStatusResponse implements Serializable {
    /** True while the user is waiting in a match. */
    public boolean inTheMatch;
    /** Tries left. */
    public int surplus;
    /** Time until the tries refill; negative when the server sends none. */
    public long expireTime = -1;
}
