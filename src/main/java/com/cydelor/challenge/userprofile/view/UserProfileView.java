/*
 * Reports taps on the inherited head image pager as an item position.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Adds the two-argument constructor and head image item clicks to BaseProfileView.
 */
public class UserProfileView extends BaseProfileView {

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier click listener on headImagePager; each tap reports
     * getCurrentHeadImageIndex() as read at tap time, not at registration.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        headImagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(getCurrentHeadImageIndex());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
