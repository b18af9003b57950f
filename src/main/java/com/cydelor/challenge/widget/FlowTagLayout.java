/*
 * Turns each adapter item into a child view and flows the children left to right, starting a new
 * row when the next child would pass the right edge. setAdapter registers a data observer, so any
 * change rebuilds all children through reloadTags. onMeasure and onLayout use the same wrapping
 * rule and both skip GONE children; each tag's click handler updates the checked position and
 * selected states, then calls the listener.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays out the tags of a ListAdapter in rows, wrapping to the next row when one is full, and
 * reports taps on them. Tag checked mode 0 lets taps through without checking, 1 checks one tag.
 */
public class FlowTagLayout extends ViewGroup {
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;

    /** Tells whether a tag may be checked. */
    public interface TagItemEnabledChecker {
        boolean isItemEnabled(int position);
    }

    public interface OnTagSelectListener {
        void onTagSelected(FlowTagLayout parent, View view, int position);
    }

    private ListAdapter adapter;
    private OnTagSelectListener onTagSelectListener;
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Adapter position of the checked tag, or -1 for none; it survives reloads and is used to
     * restore the selected state.
     */
    private int checkedPosition = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both notifications rebuild every tag from scratch instead of updating in place.
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops an old adapter from still triggering reloads after it is
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadTags();
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.onTagSelectListener = listener;
    }

    public void setTagCheckedMode(int mode) {
        this.tagCheckedMode = mode;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    private void reloadTags() {
        // Clears old tags before the null check, so a null adapter leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passes no convertView, so the adapter builds a fresh view for every tag on each
            // reload.
            final View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An adapter that does not implement TagItemEnabledChecker counts every tag as
                    // enabled.
                    boolean enabled = !(adapter instanceof TagItemEnabledChecker)
                            || ((TagItemEnabledChecker) adapter).isItemEnabled(position);
                    // A disabled tag, or mode FLOW_TAG_CHECKED_NONE, changes no selection, but the
                    // listener below is still called.
                    if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE && enabled) {
                        checkedPosition = position;
                        for (int c = 0; c < getChildCount(); c++) {
                            // Child index equals adapter position because reloadTags adds exactly
                            // one view per item in order; tapping tag 2 selects child 2 and clears
                            // the rest.
                            getChildAt(c).setSelected(c == position);
                        }
                    }
                    if (onTagSelectListener != null) {
                        onTagSelectListener.onTagSelected(FlowTagLayout.this, tag, position);
                    }
                }
            });
            // Restores the earlier check after a reload; if the data shrank below checkedPosition,
            // no tag is selected.
            tag.setSelected(position == checkedPosition);
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for one row inside the padding; it only limits wrapping when the width mode is
        // bounded.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With UNSPECIFIED width, bounded is false and all tags measure as one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast on the next line needs MarginLayoutParams, which the generateLayoutParams
            // overrides below guarantee.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child starts a new row only when the row already holds something, so a tag wider
            // than the row still gets a row of its own; for example, in a 200-pixel row, tags of
            // 80, 80 and 60 place the third on a new row.
            if (bounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Closes the last row, which the loop never finishes itself.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the view's own coordinates, minus padding, to match the width used while
        // measuring.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as onMeasure: wrap only when the row is not empty and the child would pass
            // the edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every children's LayoutParams become MarginLayoutParams so margins count in measuring
        // and layout.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
