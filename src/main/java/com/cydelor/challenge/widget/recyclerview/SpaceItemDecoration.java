package com.cydelor.challenge.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts {@code space} pixels between the items of a linear list, along its orientation
 * ({@link RecyclerView#VERTICAL} or {@link RecyclerView#HORIZONTAL}). With {@code includeEdge} the
 * first item also gets the space before it and the last one the space after it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;
    private final boolean includeEdge;

    public SpaceItemDecoration(int orientation, int space, boolean includeEdge) {
        this.orientation = orientation;
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int before = position == 0 ? (includeEdge ? space : 0) : space;
        int after = position == count - 1 && includeEdge ? space : 0;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
