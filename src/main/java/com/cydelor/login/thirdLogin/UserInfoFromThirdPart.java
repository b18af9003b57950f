package com.cydelor.login.thirdLogin;

/**
 * What a sign-in provider returns about the user, kept until the app's server login: the provider
 * type (1 Facebook, 2 Google, 3 visitor), the provider's user id and access token, and the
 * profile fields the provider shares.
 */
public class UserInfoFromThirdPart {
    public int type;
    public String userId;
    public String thirdPartToken;
    public String username;
    public String firstName;
    public String middleName;
    public String lastName;
    public String email;
    public String phone;
    public int gender;
    public String photoUrl;
    public long birthday;
    public String location;
    public String hometown;
    public String likes;
}
