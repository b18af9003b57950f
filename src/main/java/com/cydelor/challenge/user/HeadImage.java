/*
 * Profile photo entry parsed by Gson, holding its URL, slot index and audit state. Two entries are
 * equal by URL alone.
 */
package com.cydelor.challenge.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HeadImage implements Serializable {
    private static final long serialVersionUID = 4754005802394776694L;

    public static final int STATE_UNAUDITED = 0; //未审核
    public static final int STATE_AUDIT_PASS = 1;//通过
    public static final int STATE_AUDIT_FAILURE = 2;//非法人像
    public static final int STATE_AUDIT_ERROR = 3;//审核失败
    public static final int STATE_APPEAL_ING = 4;//审核未通过， 提交了审核资料， 待审核

    @SerializedName("headImg")
    public String mUrl;
    @SerializedName("index")
    public int mIndex;
    @SerializedName("status")
    public int mState = STATE_UNAUDITED;//default is unaudited

    public Map<String, String> mExtras = new HashMap<>();


    public static HeadImage create(String url) {
        HeadImage image = new HeadImage();
        image.mUrl = url;
        return image;
    }

    /**
     * Resets any state, including an appeal in progress, back to unaudited.
     */
    public void clearIllegal() {
        mState = STATE_UNAUDITED;
    }

    @Override
    public boolean equals(Object obj) {
        // Two null or empty URLs count as equal, while one empty and one set do not; index, state
        // and extras are ignored.
        if (obj instanceof HeadImage) {
            HeadImage otherImage = (HeadImage) obj;
            if (TextUtils.isEmpty(otherImage.mUrl) && TextUtils.isEmpty(mUrl)) {
                return true;
            }
            if (!TextUtils.isEmpty(otherImage.mUrl) && !TextUtils.isEmpty(mUrl)) {
                return otherImage.mUrl.equals(mUrl);
            }
        }

        return false;
    }

    public boolean isIllegal() {
        // Only an illegal portrait or a pending appeal counts, so the audit-error state 3 does
        // not.
        return mState == STATE_AUDIT_FAILURE || mState == STATE_APPEAL_ING;
    }

    public void setIllegal() {
        mState = STATE_AUDIT_FAILURE;
    }

    @Override
    public HeadImage clone() {
        HeadImage head = new HeadImage();
        head.mUrl = mUrl;
        head.mIndex = mIndex;
        head.mState = mState;
        // The clone shares the same mExtras map, so extras changed on either copy appear in both.
        head.mExtras = mExtras;
        return head;
    }
}
