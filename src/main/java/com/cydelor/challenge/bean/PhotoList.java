/*
 * One page of photos as mapped from JSON by Gson: the @SerializedName keys bind JSON fields to the
 * m-prefixed members, the paging counters describe where this page sits, and mList holds the photo
 * entries.
 */
package com.cydelor.challenge.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PhotoList implements Serializable {

    private static final long serialVersionUID = -5093642809194125473L;

    /**
     * Each entry is Serializable too, so a whole PhotoList can be written with Java serialization.
     */
    public static class Photo implements Serializable {

        private static final long serialVersionUID = 4829125831382846663L;

        /**
         * Values for mStatus; the JSON carries them as plain integers, and Gson does not check
         * them against this set.
         */
        public static final int STATE_UNAUDITED = 0;
        public static final int STATE_AUDIT_PASS = 1;
        public static final int STATE_AUDIT_FAILURE = 2;
        public static final int STATE_AUDIT_ERROR = 3;
        public static final int STATE_APPEAL_ING = 4;

        /**
         * photo id.
         */
        @SerializedName("id")
        public int mId;

        /**
         * photo url.
         */
        @SerializedName("url")
        public String mUrl;

        /**
         * create time millis.
         */
        @SerializedName("createTime")
        public long mCreateTime;

        /**
         * whether visible.
         */
        @SerializedName("isVisible")
        public int mIsVisible;

        /**
         * audit status.
         */
        @SerializedName("status")
        public int mStatus;

        /**
         * photo type.
         */
        @SerializedName("type")
        public int mType;
    }

    @SerializedName("totalPage")
    public int mTotalPage;

    @SerializedName("currPage")
    public int mCurrPage;

    @SerializedName("pageSize")
    public int mPageSize;

    @SerializedName("totalCount")
    public int mTotalCount;

    /**
     * Stays null when the JSON has no "list" key, since Gson leaves absent fields at their
     * default.
     */
    @SerializedName("list")
    public List<Photo> mList;
}
