/*
 * Shows a list of Filter objects in a horizontal RecyclerView, keeping one selected index. Items
 * are flagged as new by their English name, and a second tap on the selected item toggles the
 * strength-slider setting. updateFilters copies a caller's list into the adapter's own list and
 * drops video-magic filters and filters with an empty path when the HD quality setting is on.
 * refreshFilters keeps the selection across a reload by finding the previously selected Filter in
 * the new list. If it is missing, the selection falls back to index 0, and the listener is told
 * whether the selection changed. Binding the selected row calls onFilterOptionChanged, and clicks
 * call onFilterSelected and scroll the clicked item into full view.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.resource.SettingsHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sweetsnap.lite.snapchat.R;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterItemHolder> {
    /**
     * The adapter's own list; updateFilters clears and refills it and never keeps the caller's
     * list object.
     */
    private List<Filter> filters = new ArrayList<>();
    private LinkedHashSet<FilterListItemView> boundItemViews = new LinkedHashSet();
    private final LayoutInflater inflater;
    private final FilterSelectionListener listener;
    private RecyclerView.ViewHolder lastVisibleHolder;
    private RecyclerView.ViewHolder firstVisibleHolder;
    private FilterListView listView;
    private Context context;
    /**
     * -1 means no row is highlighted until setSelectedIndex, a click or refreshFilters sets it.
     */
    private int selectedIndex = -1;
    /**
     * Keyed by English name and read again from settings after each removal.
     */
    private Set<String> newItemNames = null;

    public FilterListAdapter(Context context, FilterSelectionListener listener, FilterListView listView, List<Filter> filters) {
        this.context = context;
        this.listView = listView;
        updateFilters(filters);
        this.listener = listener;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        newItemNames = SettingsHelper.getFilterNewSet(context);
    }

    @Override
    public int getItemCount() {
        return filters != null && filters.size() > 0 ? filters.size() : 0;
    }

    /**
     * The path must be non-null; callers test it with TextUtils.isEmpty first.
     */
    private boolean isOriginPath(String path) {
        return path.startsWith("filters/origin");
    }

    private boolean isBlingPath(String path) {
        return path.startsWith("filters/bling");
    }

    private boolean isVideoMagicPath(String path) {
        return path.startsWith("filters/videomagic");
    }

    /**
     * True only for a non-null filter whose path is non-empty and outside the origin, bling and
     * video-magic folders. For example, a path under "filters/bling" gives false. The result
     * controls whether the strength slider may be toggled.
     */
    public boolean isSelectable(Filter filter) {
        if (filter != null) {
            String path = filter.getPath();
            if (!TextUtils.isEmpty(path) && !isOriginPath(path) && !isBlingPath(path) && !isVideoMagicPath(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal list itself, so changes made through it change what the adapter shows.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterItemHolder(inflater.inflate(R.layout.filter_item, parent, false));
    }

    private void updateFilters(List<Filter> filters) {
        // A null list leaves the current entries as they are.
        if (filters == null) {
            return;
        }

        if (this.filters == null) {
            this.filters = new ArrayList<>();
        }
        this.filters.clear();
        // Without HD quality, every filter is kept, including filters with empty paths.
        if (!SettingsHelper.isHdQuality(this.context.getApplicationContext())) {
            this.filters.addAll(filters);
        } else {
            for (Filter filter : filters) {
                String path = filter.getPath();
                if (TextUtils.isEmpty(path) || isVideoMagicPath(path)) {
                    continue;
                }
                this.filters.add(filter);
            }
        }
    }

    public void refreshFilters(List<Filter> filters) {
        if (this.filters == null) return;

        Filter filter = null;
        // The previously selected filter comes from this list when the index is in range;
        // otherwise the listener supplies its current filter.
        if (selectedIndex >= 0 && this.filters.size() > selectedIndex) {
            filter = this.filters.get(selectedIndex);
        } else if (listener != null) {
            filter = listener.getCurrentFilter();
        }
        updateFilters(filters);
        notifyDataSetChanged();
        // indexOf matches with equals, and gives -1 when the old filter is absent from the new
        // list.
        int index = this.filters.indexOf(filter);
        if (listener != null) {
            // Falls back to 0 when the old filter is missing. For example, a filter that was at
            // index 5 and is now gone yields -1, selection 0 and isNewFilter true; if it is found
            // at index 3, the selection is 3 and isNewFilter is false.
            selectedIndex = index == -1 ? 0 : index;
            // Requires the refreshed list to be non-empty, since index 0 is read on fallback.
            Filter f = this.filters.get(selectedIndex);
            listener.onFilterSelected(selectedIndex != index, selectedIndex, f);
            scrollToItem(selectedIndex, f);
        }
    }

    public static class FilterItemHolder extends RecyclerView.ViewHolder {
        FilterListItemView item;

        FilterItemHolder(View view) {
            super(view);
            view.setLongClickable(true);
            item = view.findViewById(R.id.item_filter_list);
        }
    }

    public interface FilterSelectionListener {
        /**
         * param receives the selected position: the view id on click, or selectedIndex on refresh.
         */
        void onFilterSelected(boolean isNewFilter, int param, Filter filter);

        void onFilterOptionChanged(boolean isFilterStrengthShown, boolean isFilterStrengthSbShown, String filterName);

        Filter getCurrentFilter();
    }

    /**
     * Not range-checked; an index outside the list simply highlights no row.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FilterItemHolder holder, final int position) {
        final Filter filter = filters.get(position);
        final String name = filter.getEnglishName();
        // The selected row gets an orange label and every other row a white one.
        holder.item.setFilterName(name, selectedIndex == position ? "#F2A500" : "#ffffff");
        holder.item.setFilterThumb(filter.getThumbnail());
        holder.item.setTag(filter);
        // The view id stores the adapter position, which getItemPosition reads back on click.
        holder.item.setId(position);
        holder.item.setFilter(filter);
        if (newItemNames != null && newItemNames.contains(name)) {
            holder.item.setAsNew();
        } else {
            holder.item.hideNew();
        }

        // Computed at bind time and captured by the click handler below.
        final boolean enableStrengthChanging = isSelectable(filter);

        if (selectedIndex == position) {
            holder.item.showSelected();
            // Runs on every bind of the selected row, so each rebind that includes it reports the
            // slider state to the listener again.
            boolean isFilterStrengthSbShown = SettingsHelper.isFilterStrengthSbShown(context.getApplicationContext());
            holder.item.showStrengthState(enableStrengthChanging, isFilterStrengthSbShown);
            listener.onFilterOptionChanged(enableStrengthChanging, isFilterStrengthSbShown, filter.getEnglishName());
        } else {
            holder.item.showUnselected();
            // Unselected rows never show strength controls.
            holder.item.showStrengthState(false, false);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterListItemView v = (FilterListItemView) view;
                int pos = getItemPosition(v);
                final boolean isFilterStrengthSbShown = SettingsHelper.isFilterStrengthSbShown(context.getApplicationContext());
                // A tap on the selected row only flips the stored slider-shown setting, and only
                // for filters where isSelectable is true. The rebind then reports the new value
                // through onFilterOptionChanged.
                if (pos == selectedIndex) {
                    if (enableStrengthChanging) {
                        SettingsHelper.setFilterStrengthSbShown(context.getApplicationContext(), !isFilterStrengthSbShown);
                        notifyDataSetChanged();
                    }
                } else {
                    selectedIndex = pos;
                    v.select();
                    Filter f = (Filter) v.getTag();
                    holder.item.hideNew();
                    // The new flag is removed from settings, and the local set is then reloaded so
                    // other rows match.
                    SettingsHelper.removeFilterNew(context, f.getEnglishName());
                    newItemNames = SettingsHelper.getFilterNewSet(context);
                    listener.onFilterSelected(true, view.getId(), f);
                    notifyDataSetChanged();
                    // The captured bind position equals pos, because the view id was set from it.
                    scrollToItem(position, f);
                }
            }
        });

        if (!boundItemViews.contains(holder.item)) {
            boundItemViews.add(holder.item);
        }
    }

    @Override
    public void onViewRecycled(FilterItemHolder holder) {
        super.onViewRecycled(holder);
        boundItemViews.remove(holder.item);
    }

    // Shifts the list so the item at the edge of the visible range is fully shown; waits for layout when the edge holders are missing.
    private void scrollToItem(final int position, final Filter filter){
        // The assumed width of one item; for example, 60 dp is 180 px on a density-3 screen.
        final int itemMaxWidth = DisplayUtils.dpToPx(context, 60.0F);
        final int itemCount = getItemCount();

        final int firstVisible = listView.getFirstVisibleItemPosition();
        final int lastVisible = listView.getLastVisibleItemPosition();

        lastVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(lastVisible);
        firstVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(firstVisible);
        Runnable scrollTask = new Runnable() {
                @Override
                public void run() {
                    lastVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(lastVisible);
                    firstVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(firstVisible);
                    // The edge holders are looked up again, after 100 ms if they were missing. If
                    // either one is still missing, nothing scrolls.
                    if (lastVisibleHolder == null || firstVisibleHolder == null) return;

                    View firstVisibleView = firstVisibleHolder.itemView;
                    int leftMarginForFirstVisibleItem = firstVisibleView.getLeft();
                    int rightMarginForFirstVisibleItem = firstVisibleView.getRight();
                    int leftMarginForLastVisibleItem = lastVisibleHolder.itemView.getLeft();
                    // This is the space left to the right of the last visible item's left edge:
                    // the screen width minus 55 dp minus that left edge.
                    int rightMarginForLastVisibleItem = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()- DisplayUtils.dpToPx(context,55.0F)- leftMarginForLastVisibleItem;

                    if (firstVisible >= 0 && position == firstVisible) {
                        // The first filter in the list scrolls 16 dp further than the other
                        // filters.
                        if (filter == filters.get(0)) {
                            listView.scrollByOffset(false,itemMaxWidth - leftMarginForFirstVisibleItem+ DisplayUtils.dpToPx(context,16.0F));
                        } else {
                            listView.scrollByOffset(false, itemMaxWidth - leftMarginForFirstVisibleItem);
                        }
                    } else if (firstVisible >= 0 && position - 1 == firstVisible) {
                        // Scrolls only when the first item's right edge lies within one item
                        // width. For example, with a right edge of 100 px and an item width of 180
                        // px, the offset is 80 px.
                        if (rightMarginForFirstVisibleItem <= itemMaxWidth) {
                            listView.scrollByOffset(false,itemMaxWidth - rightMarginForFirstVisibleItem);
                        }
                    }

                    // Last-edge cases: the clicked item is the last visible item, the one just
                    // before it, or the one just after it.
                    if (lastVisible < itemCount && position == lastVisible) {
                        listView.scrollByOffset(true,itemMaxWidth - rightMarginForLastVisibleItem+ itemMaxWidth - DisplayUtils.dpToPx(context,9.0F));
                    } else if (lastVisible < itemCount && position + 1 == lastVisible) {
                        if (rightMarginForLastVisibleItem <= itemMaxWidth) {
                            listView.scrollByOffset(true,itemMaxWidth - rightMarginForLastVisibleItem-   DisplayUtils.dpToPx(context,9.0F));
                        }
                    } else if (lastVisible < itemCount && position - 1 == lastVisible) {
                        listView.scrollByOffset(true,itemMaxWidth - rightMarginForLastVisibleItem+itemMaxWidth - DisplayUtils.dpToPx(context,9.0F));
                    }
                }
            };
        // Runs the task at once when both edge holders exist, otherwise after a 100 ms delay.
        if (lastVisibleHolder == null || firstVisibleHolder == null) {
            listView.getmRecyclerView().postDelayed(scrollTask, 100);
        } else {
            scrollTask.run();
        }
    }


    private int getItemPosition(View v) {
        return v.getId();
    }
}
