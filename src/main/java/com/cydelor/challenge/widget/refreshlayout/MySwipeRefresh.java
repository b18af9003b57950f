package com.cydelor.challenge.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The chat's pull-down refresh: pulling the message list down asks for older messages.
 */
public class MySwipeRefresh extends SwipeRefreshLayout {
    public MySwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
