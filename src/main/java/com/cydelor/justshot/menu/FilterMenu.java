/*
 * Wires a filter row and a strength bar to a ControlListener. setFilters builds the list adapter,
 * whose callbacks pass a newly picked filter on, show or hide the bar, and ask the listener for
 * the current filter. A drag on the bar reaches the listener as a fraction of 100. setFilters must
 * run before getFilters, updateFilter or refresh, since those use the adapter it creates.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

import sweetsnap.lite.snapchat.R;

/** The filter panel: a row of filters to pick from and a strength bar for the picked one. */
public class FilterMenu extends LinearLayout {
    public interface ControlListener {
        void onValueChanged(float progress);

        Filter getCurrentFilter();

        void onFilterSelected(Filter filter);
    }

    private ControlListener listener;
    private FilterListView filterList;
    private SeekBar strengthBar;
    private FilterListAdapter adapter;

    public FilterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterList = findViewById(R.id.filter_list);
        strengthBar = findViewById(R.id.filter_strength);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateFilter's setProgress also lands here with fromUser false, so the listener
                // is not told back a strength it set itself.
                if (fromUser && listener != null) {
                    // A progress of 75 arrives as 0.75.
                    listener.onValueChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setFilterMenuControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public void setFilters(List<Filter> list) {
        // Each call makes a fresh adapter, so any selection held by the old one is lost.
        adapter = new FilterListAdapter(getContext(), new FilterListAdapter.FilterSelectionListener() {
            @Override
            public void onFilterSelected(boolean isNewFilter, int param, Filter filter) {
                // Only a tap the adapter flags as a new filter goes on to the listener; param is
                // not read.
                if (isNewFilter && listener != null) {
                    listener.onFilterSelected(filter);
                }
            }

            @Override
            public void onFilterOptionChanged(boolean isFilterStrengthShown, boolean isFilterStrengthSbShown, String filterName) {
                // The bar shows only when both flags are true; either one false hides it.
                strengthBar.setVisibility(isFilterStrengthShown && isFilterStrengthSbShown ? VISIBLE : GONE);
            }

            @Override
            public Filter getCurrentFilter() {
                // With no listener set, the adapter gets null.
                return listener != null ? listener.getCurrentFilter() : null;
            }
        }, filterList, list);
        filterList.setAdapter(adapter);
    }

    public List<Filter> getFilters() {
        return adapter.getFilters();
    }

    /** Marks the filter as picked; with showStrength the bar shows its default strength. */
    public void updateFilter(Filter filter, boolean showStrength) {
        if (showStrength) {
            // A percent of 0.5 sets the bar to 50; this is not a user change, so the listener's
            // onValueChanged is not called.
            strengthBar.setProgress(Math.round(filter.getPercent() * 100));
        }
        // indexOf compares with equals and gives -1 when the filter is not in the adapter's list.
        adapter.setSelectedIndex(adapter.getFilters().indexOf(filter));
    }

    public void refresh() {
        // Rebinds every row, for instance after the current filter changed outside this menu.
        adapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
