/*
 * Uses the BaseProfileView layout, view lookups and binding unchanged, adding only the
 * two-argument constructor.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;

public class MatcherProfileView extends BaseProfileView {

    public MatcherProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
