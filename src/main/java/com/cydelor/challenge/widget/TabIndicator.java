/*
 * Row of equal dots marking the current page. setSize rebuilds one dot view per page with the
 * first one selected, and setIndex repaints every dot with the selected or normal drawable. Dot
 * size, margin and both colors come from TabIndicator attributes at construction, and all dots
 * share the two drawables. On API 17 and up the row is forced left-to-right, so the dot order does
 * not flip in right-to-left locales.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TabIndicator extends LinearLayout {

    private List<View> dots;
    private boolean hideSingleDot;
    private int dotSize, dotMargin;
    protected Drawable selectedDrawable;
    protected Drawable normalDrawable;
    private Context context;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        dots = new ArrayList<>();
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.TabIndicator, 0, 0);
        dotSize = (int) ta.getDimension(R.styleable.TabIndicator_indicatorSize,
                ResourceUtils.dpToPx(context, 8.0F));
        // Half of the configured margin goes on each side of a dot, so neighbors end up a full
        // margin apart; the 4 dp default gives 2 dp per side and 4 dp between dots.
        dotMargin = (int) ta.getDimension(R.styleable.TabIndicator_indicatorMargin,
                ResourceUtils.dpToPx(context, 4.0F))/2;
        int selectColor = ta.getColor(R.styleable.TabIndicator_indicatorColorSelect, Color.WHITE);
        int normalColor = ta.getColor(R.styleable.TabIndicator_indicatorColorNormal, Color.GRAY);
        ta.recycle();

        // Keeps the row one dot tall even when it has no dots.
        setMinimumHeight(dotSize);
        setOrientation(HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        if (selectedDrawable == null) {
            //selected default circle
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.OVAL);
            selectedDrawable.setColor(selectColor);
            // Intrinsic size matches dotSize, and each dot's layout params fix the same size.
            selectedDrawable.setSize(dotSize, dotSize);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{selectedDrawable});
            this.selectedDrawable = layerDrawable;
        }

        if (normalDrawable == null) {
            //normal default circle
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.OVAL);
            normalDrawable.setColor(normalColor);
            normalDrawable.setSize(dotSize, dotSize);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{normalDrawable});
            this.normalDrawable = layerDrawable;
        }
    }

    public void setHideSingleDot(boolean hideSingleDot) {
        this.hideSingleDot = hideSingleDot;
    }

    public void setIndex(int index) {
        for (int i = 0; i < dots.size(); ++i) {
            // An index outside 0..size-1 leaves every dot in the normal drawable.
            dots.get(i).setBackgroundDrawable(i == index ? selectedDrawable : normalDrawable);
        }
    }


    public void setSize(int size) {
        // Clearing first means a negative size or a hidden single dot leaves an empty row and
        // getSize returns 0.
        dots.clear();
        removeAllViews();

        // A single dot is hidden only if setHideSingleDot(true) was called before this; a size of
        // 0 simply adds no dots.
        if (size < 0 || (size == 1 && hideSingleDot)) {
            return;
        }

        for (int i = 0; i < size; ++i) {
            View dot = new View(context);
            // After a rebuild the first dot is selected; call setIndex afterwards to select
            // another.
            dot.setBackgroundDrawable(i == 0 ? selectedDrawable : normalDrawable);

            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMargins(dotMargin, 0, dotMargin, 0);
            dot.setLayoutParams(params);

            dots.add(dot);
            addView(dot);
        }
    }

    public int getSize() {
        return dots.size();
    }
}
