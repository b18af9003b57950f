package com.cydelor.challenge.server.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A sales promotion from the remote configuration. Two promotions are the same when their title,
 * subtitle and picture are; whether it was shown or is to be shown is local state.
 */
public class SalesPromotion implements Serializable {
    public String mTitle;
    public String mSubtitle;
    public String mThumbnail;
    public boolean mHasShown;
    public boolean mShouldShow;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalesPromotion)) {
            return false;
        }
        SalesPromotion other = (SalesPromotion) o;
        return Objects.equals(mTitle, other.mTitle) && Objects.equals(mSubtitle, other.mSubtitle)
                && Objects.equals(mThumbnail, other.mThumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTitle, mSubtitle, mThumbnail);
    }
}
