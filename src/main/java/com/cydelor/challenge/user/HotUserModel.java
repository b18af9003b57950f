/*
 * Minimal user card parsed by Gson: a name accepted under "username" or "userName", a photo URL
 * and a gender code.
 */
package com.cydelor.challenge.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotUserModel implements Serializable {
    @SerializedName(value = "username", alternate = {"userName"})
    public String userName;

    @SerializedName("headImg")
    public String headImg;

    @SerializedName("gender")
    public int gender;
}
