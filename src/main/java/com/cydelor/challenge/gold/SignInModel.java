package com.cydelor.challenge.gold;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sign-in result passed between screens as a Serializable extra, so serialVersionUID stays fixed.
 * Gson reads JSON "ifFirst" into mIsFirst.
 */
public class SignInModel implements Serializable {

    private static final long serialVersionUID = -1635089930280974309L;

    public static final int RESULT_SUCCESS = 1;

    public long time;
    public double reward;
    public int id;
    public int total;
    public int status;
    public boolean ifDuplicate;
    public int countdown;
    public String taskNo;
    @SerializedName("ifFirst")
    public boolean mIsFirst;

    // gold count info
    public int gold = 0;
    // Signed in for user or not.
    public boolean isSignIn = false;
    // Current signed count.
    public int count;
    // Coins rewarded for each of the seven days.
    public int[] config = new int[]{10, 10, 30, 30, 30, 30, 100};
}
