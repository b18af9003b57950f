package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal list of menu items that its adapter can scroll to show an item at an edge. */
public class FilterListView extends FrameLayout {
    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager layoutManager;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /** Scrolls by offset pixels toward the end of the list, or toward its start. */
    public void scrollByOffset(boolean toEnd, int offset) {
        mRecyclerView.smoothScrollBy(toEnd ? offset : -offset, 0);
    }
}
