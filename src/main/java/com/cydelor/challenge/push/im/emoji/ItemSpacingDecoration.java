/*
 * Gives every item in a RecyclerView the same pixel insets on each side, whatever its position, so
 * items that touch get both their spacings.
 */
package com.cydelor.challenge.push.im.emoji;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int top, bottom, left, right;

    /**
     * Arguments come in the order left, top, right, bottom, unlike the field declaration.
     */
    public ItemSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The super call clears the rect, and the four fixed values then overwrite it.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
