package com.cydelor.login.server;

import java.io.Serializable;

/**
 * The account the app's server returns on login: its own uid and session token, the profile
 * fields given at sign-up, and the sign-in type (1 Facebook, 2 Google, 3 visitor).
 */
public class LoginResultModel implements Serializable {
    public String uid;
    public String token;
    public String userName;
    public int gender;
    public long birthTime;
    public String headImg;
    public int type;
    public boolean isNewUser;
}
