/*
 * Adds horizontal gaps around RecyclerView items: dp_1 on each side between neighbours and dp_11
 * at the outer ends. In right-to-left layouts, reported by DeviceUtils.isRtl, the sides are
 * swapped. The adapter passed in supplies the item count used to recognise the last position.
 */
package com.cydelor.justshot.templateedit.edit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.util.DeviceUtils
import sweetsnap.lite.snapchat.R

class ItemSpacingDecoration(
    private val activity: TemplateEditBaseActivity,
    private val adapter: RecyclerView.Adapter<*>
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base implementation zeroes outRect, so top and bottom stay 0.
        super.getItemOffsets(outRect, view, parent, state)
        // With a single item only this branch runs, so it gets both the leading and the
        // trailing gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            // For example, the first item in left-to-right gets left dp_11 and right dp_1;
            // right-to-left mirrors this so the outer edge still gets dp_11.
            if (DeviceUtils.isRtl()) {
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
            } else {
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
            }
            // When the first item is also the last, both sides get dp_11 whatever the direction.
            if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
            }
        } else if (parent.getChildAdapterPosition(view) ==
            adapter.itemCount - 1
        ) {
            if (DeviceUtils.isRtl()) {
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
            } else {
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_11)
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
            }
        } else {
            // Middle items get dp_1 on each side, so neighbours end up dp_1 + dp_1 apart.
            outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
            outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_1)
        }
    }
}
