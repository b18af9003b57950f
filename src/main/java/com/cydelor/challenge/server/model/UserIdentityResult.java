package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The subscription state of a user: type 0 is none. */
public class UserIdentityResult implements Serializable {
    public int type;
    public long remainingTime;
    public long remainingSecond;
}
