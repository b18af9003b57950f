/*
 * Draws a horizontal row of page dots. setSize grows or shrinks the row to n dots of 8dp with 3dp
 * side margins and highlights the first, and setIndex highlights one dot and resets the others.
 * dots holds the dot views in the order they were added as children.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {
    final List<ImageView> dots = new ArrayList<>();

    public void setIndex(int n) {
        for (int i = 0; i < dots.size(); ++i) {
            // An n outside 0 to size - 1 leaves every dot in the normal state.
            if (i == n) {
                dots.get(i).setImageResource(R.drawable.shape_indicator_dot_press);
            } else {
                dots.get(i).setImageResource(R.drawable.shape_indicator_dot_normal);
            }
        }
    }

    public void setSize(int n) {
        // Zero or negative n also removes any other child views, not only the dots.
        if (n <= 0) {
            dots.clear();
            removeAllViews();
        } else {
            while (dots.size() < n) {
                final ImageView dot = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LayoutParams(DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8));
                lp.setMargins(DisplayUtils.dpToPx(getContext(), 3), 0, DisplayUtils.dpToPx(getContext(), 3), 0);
                dot.setLayoutParams(lp);
                dots.add(dot);
                addView(dot);
            }
            // Dots are removed from the end, so the remaining ones keep their positions.
            while (dots.size() > n) {
                final int last = dots.size() - 1;
                removeView(dots.get(last));
                dots.remove(last);
            }
            // The highlight goes back to the first dot after every resize, even when n already
            // matched.
            setIndex(0);
        }
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Left-to-right is forced on API 17 and up, so the dot order does not flip in
        // right-to-left locales.
        if (Build.VERSION.SDK_INT >= 17) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
    }
}
