package com.cydelor.challenge.server.response;

import java.io.Serializable;

/** The state of the free VIP a user was given and the seconds it still runs. */
public class FreeVIPStatusResponse implements Serializable {
    public int vipStatus;
    public long vipEffectiveTime;
}
