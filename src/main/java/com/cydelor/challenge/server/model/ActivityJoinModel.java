package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The answer to joining an activity: the coins awarded for it. */
public class ActivityJoinModel implements Serializable {
    public int awardCount;
}
