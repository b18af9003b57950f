/*
 * Shows three choices in a horizontal LinearLayout, inflated from a layout, and keeps one of them
 * selected. initViews tags each direct child with its position, then selects index 0. A click
 * reads that tag, tells the listener, then moves the selection, which select applies by comparing
 * every child's tag with the index.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;

public class GenderSelector extends LinearLayout implements View.OnClickListener {

    private TextView bothView;
    private TextView maleView;
    private TextView femaleView;
    /**
     * Starts at -1, so the first select call always runs the loop.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public GenderSelector(Context context) {
        super(context);
        init(context);
    }


    public GenderSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initViews(context);
        bindListeners();
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sc_layout_wink_ring_gender_choose, this, true);

        bothView = findViewById(R.id.tv_gender_both_in_dating_banner);
        maleView = findViewById(R.id.tv_gender_male_in_dating_banner);
        femaleView = findViewById(R.id.tv_gender_female_in_dating_banner);

        for (int i = 0; i < getChildCount(); ++i) {
            // onClick and select read these Integer tags, so the three clickable views have to be
            // direct children to carry one.
            getChildAt(i).setTag(i);
        }
        setSelected(0);
    }

    public int getSelected() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before select, so getSelected inside the callback still returns
        // the previous index.
        int index = (Integer) v.getTag();
        if (null != listener) {
            listener.onItemClick(v, index);
        }
        select(index);
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This overload takes an index and is separate from View.setSelected(boolean).
     */
    public void setSelected(int i) {
        select(i);
    }



    private void select(int i) {
        // Selecting the current index again skips the loop; an index matching no child, such as
        // -1, clears every child's selection but is still stored.
        if (selectedIndex != i) {
            final int count = getChildCount();
            for (int n = 0; n < count; ++n) {
                View child = getChildAt(n);
                child.setSelected((int) child.getTag() == i);
            }
        }
        this.selectedIndex = i;

    }

    private void bindListeners() {
        bothView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
    }
}
