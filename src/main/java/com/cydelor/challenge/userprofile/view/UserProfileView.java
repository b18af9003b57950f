package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds only the two-argument constructor to BaseProfileView.
 */
public class UserProfileView extends BaseProfileView {

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
