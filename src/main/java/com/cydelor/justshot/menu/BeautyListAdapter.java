/*
 * Binds the fixed list of beauty modes into a horizontal RecyclerView of item views. One position
 * is highlighted, and items whose display name is in the stored new-item set get a new badge.
 * Clicking an item other than the selected one moves the selection, clears that item's badge and
 * reports the click to the listener. It then rebinds every row and scrolls the list so an item
 * near either edge is fully shown. Each bound view keeps its adapter position in its view id, and
 * the click handler reads the position back from there. setShowChanged chooses whether adjustable
 * modes may show their changed mark.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.resource.SettingsHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sweetsnap.lite.snapchat.R;

public class BeautyListAdapter extends RecyclerView.Adapter<BeautyListAdapter.BeautyItemHolder> {
    private List<BeautyManager.BeautyMode> modes = null;
    /**
     * Holds the item views that are currently bound: views are added in onBindViewHolder and
     * dropped in onViewRecycled.
     */
    private LinkedHashSet<BeautyListItemView> boundItemViews = new LinkedHashSet();
    private final LayoutInflater inflater;
    private final BeautyClickListener listener;
    private RecyclerView.ViewHolder lastVisibleHolder;
    private RecyclerView.ViewHolder firstVisibleHolder;
    private BeautyListView listView;
    private Context context;
    /**
     * Starts at 0, so the first mode is highlighted before any click.
     */
    private int selectedPosition = 0;
    /**
     * Read once from settings and matched against the localized display name of each mode.
     */
    private Set<String> newItemNames = null;
    private boolean showChanged = false;

    public BeautyListAdapter(Context context, BeautyClickListener listener, BeautyListView listView, List<BeautyManager.BeautyMode> modes) {
        this.context = context;
        this.listView = listView;
        this.modes = modes;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        newItemNames = SettingsHelper.getFilterNewSet(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, so onBindViewHolder never indexes into it.
        return modes != null && modes.size() > 0 ? modes.size() : 0;
    }

    @Override
    public BeautyItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeautyItemHolder(inflater.inflate(R.layout.beauty_item, parent, false));
    }

    public void setShowChanged(boolean showChanged) {
        this.showChanged = showChanged;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BeautyItemHolder holder, final int position) {
        final BeautyManager.BeautyMode mode = modes.get(position);
        final String name = context.getString(mode.getTextId());
        // The selected row gets an orange label and every other row a white one.
        holder.item.setBeautyName(name, selectedPosition == position ? "#F2A500" : "#FFFFFF");
        holder.item.setBeautyThumb(mode.getImgId());
        holder.item.setTag(mode);
        // The view id stores the adapter position; getItemPosition reads it back on click, and it
        // is also the first argument given to onBeautyClick.
        holder.item.setId(position);
        holder.item.setBeautyMode(mode);
        if (newItemNames != null && newItemNames.contains(name)) {
            holder.item.setAsNew();
        } else {
            holder.item.hideNew();
        }
        // With showChanged on, every mode shows its own changed flag. Otherwise only modes that
        // are not level adjustable (SMOOTH and WHITE) may show it. For example, a changed SLIM
        // hides its mark while a changed SMOOTH shows it.
        if (showChanged) {
            holder.item.showChangedMark(mode.isChanged());
        } else if (!BeautyManager.getInstance(context).isLevelAdjustable(mode)) {
            holder.item.showChangedMark(mode.isChanged());
        } else {
            holder.item.showChangedMark(false);
        }

        if (selectedPosition == position) {
            holder.item.setSelectedState(true);
        } else {
            holder.item.setSelectedState(false);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeautyListItemView v = (BeautyListItemView) view;
                int clickedPosition = getItemPosition(v);

                BeautyManager.BeautyMode mode = (BeautyManager.BeautyMode) v.getTag();

                // A click on the row that is already selected skips all of this; only the
                // analytics event below fires.
                if (clickedPosition != selectedPosition) {
                    selectedPosition = clickedPosition;
                    holder.item.hideNew();
                    if (newItemNames != null && newItemNames.contains(name)) {
                        // The set is copied before the removal, so the set object obtained from
                        // SettingsHelper keeps the name. The removal is never written back to
                        // settings.
                        newItemNames = new LinkedHashSet<String>(newItemNames);
                        newItemNames.remove(name);
                    }
                    listener.onBeautyClick(view.getId(), mode);
                    // A full rebind is needed so the previously selected row loses its highlight
                    // and the new row gains it.
                    notifyDataSetChanged();
                    // The captured bind position equals clickedPosition here, because the view id
                    // was set from that same position.
                    scrollToItem(position, mode);
                }

                // Sent on every click, including repeat clicks on the selected item.
                Analytics.onEvent(context.getApplicationContext(), "Camera_Beauty_Effect_Click", "Effect", mode.getOneventValue());

            }
        });

        if (!boundItemViews.contains(holder.item)) {
            boundItemViews.add(holder.item);
        }
    }

    @Override
    public void onViewRecycled(BeautyItemHolder holder) {
        super.onViewRecycled(holder);
        // Keeps the set limited to views that are still bound.
        boundItemViews.remove(holder.item);
    }

    public static class BeautyItemHolder extends RecyclerView.ViewHolder {
        BeautyListItemView item;

        BeautyItemHolder(View view) {
            super(view);
            view.setLongClickable(true);
            item = view.findViewById(R.id.item_beauty_list);
        }
    }

    public interface BeautyClickListener {
        /**
         * position receives the clicked view's id, which is the adapter position set during
         * binding.
         */
        void onBeautyClick(int position, BeautyManager.BeautyMode beautyMode);
    }

    // Shifts the list so the item at the edge of the visible range is fully shown; waits for layout when the edge holders are missing.
    private void scrollToItem(final int position, final BeautyManager.BeautyMode mode){
        // The assumed width of one item; for example, 60 dp is 180 px on a density-3 screen.
        final int itemMaxWidth = DisplayUtils.dpToPx(context, 60.0F);
        final int itemCount = getItemCount();

        final int firstVisible = listView.getFirstVisibleItemPosition();
        final int lastVisible = listView.getLastVisibleItemPosition();

        lastVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(lastVisible);
        firstVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(firstVisible);
        // The edge holders are looked up again, after 100 ms if they were missing. If either one
        // is still missing, nothing scrolls.
        Runnable scrollTask = new Runnable() {
                @Override
                public void run() {
                    lastVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(lastVisible);
                    firstVisibleHolder = listView.getmRecyclerView().findViewHolderForAdapterPosition(firstVisible);
                    if (lastVisibleHolder == null || firstVisibleHolder == null) return;

                    View firstVisibleView = firstVisibleHolder.itemView;
                    int leftMarginForFirstVisibleItem = firstVisibleView.getLeft();
                    int rightMarginForFirstVisibleItem = firstVisibleView.getRight();
                    int leftMarginForLastVisibleItem = lastVisibleHolder.itemView.getLeft();
                    // This is the space left to the right of the last visible item's left edge:
                    // the screen width minus 55 dp minus that left edge.
                    int rightMarginForLastVisibleItem = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()- DisplayUtils.dpToPx(context,55.0F)- leftMarginForLastVisibleItem;

                    // First-edge cases: the clicked item is either the first visible item or the
                    // one right after it.
                    if (firstVisible >= 0 && position == firstVisible) {
                        if (mode == modes.get(0)) {
                            // The first mode scrolls 16 dp further than the other modes.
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
                            // Scrolls only when the space to the right is at most one item width;
                            // the offset is reduced by 9 dp.
                            listView.scrollByOffset(true,itemMaxWidth - rightMarginForLastVisibleItem-   DisplayUtils.dpToPx(context,9.0F));
                        }
                    } else if (lastVisible < itemCount && position - 1 == lastVisible) {
                        listView.scrollByOffset(true,itemMaxWidth - rightMarginForLastVisibleItem+itemMaxWidth - DisplayUtils.dpToPx(context,9.0F));
                    }
                }
            };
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
