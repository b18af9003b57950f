/*
 * Shows a horizontal, centered row of plain colored views as page dots. The selected dot is made
 * wider and drawn in a solid color. setIndicatorCount rebuilds the row and selects the first dot
 * again. setIndicatorSelect only resizes and recolors the existing dots.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DiscoverBannerIndicator extends LinearLayout {
    /**
     * Converted once at class load with the system display density, not the density of the view's
     * own context.
     */
    private static final int DEFAULT_DOT_WIDTH = dpToPx(8);
    private static final int DEFAULT_DOT_HEIGHT = dpToPx(4);
    private static final int DEFAULT_SELECTED_WIDTH = dpToPx(16);
    private static final int DEFAULT_SELECTED_HEIGHT = dpToPx(4);
    private static final int DEFAULT_DOT_MARGIN = dpToPx(2);

    /**
     * Four dots are built until setIndicatorCount changes the number.
     */
    private int dotCount = 4;

    private int dotWidth = DEFAULT_DOT_WIDTH;
    private int dotHeight = DEFAULT_DOT_HEIGHT;
    private int selectedWidth = DEFAULT_SELECTED_WIDTH;
    private int selectedHeight = DEFAULT_SELECTED_HEIGHT;
    private int dotMargin = DEFAULT_DOT_MARGIN;

    private int dotColor = Color.parseColor("#B3FFFFFF");
    private int selectedColor = Color.parseColor("#FFFFFF");

    /**
     * Set in initIndicator before rebuildDots, which creates every dot with it.
     */
    private Context context;

    public DiscoverBannerIndicator(Context context) {
        super(context);
        initIndicator(context);
    }

    public DiscoverBannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initIndicator(context);
    }

    private void initIndicator(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        rebuildDots();
        setIndicatorSelect(0);
    }

    private void readAttributes(AttributeSet attrs) {
    }

    /**
     * An unchanged count returns early and keeps the current selection. Any other count rebuilds
     * the dots and selects index 0; a count of zero or less leaves the row empty.
     */
    public void setIndicatorCount(int indicatorCount) {
        if (dotCount == indicatorCount) {
            return;
        }
        dotCount = indicatorCount;
        rebuildDots();
        setIndicatorSelect(0);
    }

    /**
     * An index outside 0..childCount-1 leaves every dot unselected; the selected dot is 16dp wide
     * against 8dp for the others.
     */
    public void setIndicatorSelect(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View indicator = getChildAt(i);
            if (index == i) {
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = selectedWidth;
                layoutParams.height = selectedHeight;
                indicator.setLayoutParams(layoutParams);
                indicator.setBackgroundColor(selectedColor);
            } else {
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = dotWidth;
                layoutParams.height = dotHeight;
                indicator.setLayoutParams(layoutParams);
                indicator.setBackgroundColor(dotColor);
            }
        }
    }

    private void rebuildDots() {
        removeAllViews();
        for (int i = 0; i < dotCount; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LayoutParams(dotWidth, dotHeight);
            // Each dot has 2dp on both sides, so neighbouring dots sit 4dp apart.
            params.leftMargin = params.rightMargin = dotMargin;
            dot.setLayoutParams(params);
            dot.setBackgroundColor(dotColor);
            addView(dot);
        }
    }

    private static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
