package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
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
    private LinearLayout filterList;
    private SeekBar strengthBar;
    private final List<Filter> filters = new ArrayList<>();
    private Filter selected;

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
                if (fromUser && listener != null) {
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
        filters.clear();
        filters.addAll(list);
        filterList.removeAllViews();
        for (Filter filter : filters) {
            TextView item = new TextView(getContext());
            item.setText(filter.getEnglishName());
            item.setPadding(16, 8, 16, 8);
            item.setTextColor(getResources().getColorStateList(R.color.camera_menu_item_text, null));
            item.setOnClickListener(v -> {
                updateFilter(filter, true);
                if (listener != null) {
                    listener.onFilterSelected(filter);
                }
            });
            filterList.addView(item);
        }
        refresh();
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /** Marks the filter as picked; with showStrength the bar shows its default strength. */
    public void updateFilter(Filter filter, boolean showStrength) {
        selected = filter;
        if (showStrength) {
            strengthBar.setProgress(Math.round(filter.getPercent() * 100));
        }
        refresh();
    }

    public Filter getSelectedFilter() {
        return selected;
    }

    /** Shows which filter is picked: the menu's own, else the camera's current one. */
    public void refresh() {
        Filter current = selected;
        if (current == null && listener != null) {
            current = listener.getCurrentFilter();
        }
        for (int i = 0; i < filterList.getChildCount(); i++) {
            filterList.getChildAt(i).setSelected(filters.get(i).equals(current));
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
