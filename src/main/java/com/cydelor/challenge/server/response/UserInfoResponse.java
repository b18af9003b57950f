package com.cydelor.challenge.server.response;

import java.io.Serializable;

/** The server's answer to a profile update: the stored name and avatar and the free VIP state. */
public class UserInfoResponse implements Serializable {
    public String mUserName;
    public String mAvatar;
    public int vipStatus;
    public long vipEffectiveTime;
}
