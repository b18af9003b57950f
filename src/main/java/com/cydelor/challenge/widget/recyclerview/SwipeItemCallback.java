package com.cydelor.challenge.widget.recyclerview;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for swipe cards: only holders that implement {@link ItemSwipeCallback}
 * can be swiped, left or right; swipes start from the adapter's touch handling, not a long press.
 */
public class SwipeItemCallback extends ItemTouchHelper.Callback {
    private final ItemTouchCallback adapter;
    private final SwipeActionListener listener;

    public SwipeItemCallback(ItemTouchCallback adapter, SwipeActionListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ItemSwipeCallback)) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        int swipeDir = direction == ItemTouchHelper.LEFT || direction == ItemTouchHelper.START ? -1 : 1;
        if (viewHolder instanceof ItemSwipeCallback) {
            ((ItemSwipeCallback) viewHolder).onSwipeFinished();
        }
        adapter.onItemDismiss(position);
        if (listener != null) {
            listener.onSwiped(viewHolder, position, swipeDir);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof ItemSwipeCallback) {
            int direction = dX > 0 ? 1 : dX < 0 ? -1 : 0;
            ((ItemSwipeCallback) viewHolder).onSwipeMoved(dX, dY, direction, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemSwipeCallback) {
            ((ItemSwipeCallback) viewHolder).onSwipeReset();
        }
    }
}
