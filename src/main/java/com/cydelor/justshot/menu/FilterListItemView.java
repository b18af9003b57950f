/*
 * Binds one filter row's child views after inflation and lets the filter list's adapter drive
 * them. The adapter sets the row's name in a parsed colour, its thumbnail and the filter it stands
 * for, and toggles the new mark, the selected state and the strength mark. Each setter reaches a
 * child looked up in onFinishInflate, so it works only after the row has been inflated.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Filter;

import sweetsnap.lite.snapchat.R;

/** One filter of the filter list: thumbnail, name, a "new" mark and a mark that its strength can be set. */
public class FilterListItemView extends LinearLayout {
    private ImageView thumbView;
    private TextView nameView;
    private View newMark;
    private View strengthMark;
    private Filter filter;

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups are the only place the child fields get set, so every setter below depends
        // on this having run.
        thumbView = findViewById(R.id.item_thumb);
        nameView = findViewById(R.id.item_name);
        newMark = findViewById(R.id.item_new);
        strengthMark = findViewById(R.id.item_mark);
    }

    public void setFilterName(String name, String color) {
        nameView.setText(name);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // colour must be "#RRGGBB", "#AARRGGBB" or a colour name it knows.
        nameView.setTextColor(Color.parseColor(color));
    }

    public void setFilterThumb(Bitmap thumb) {
        thumbView.setImageBitmap(thumb);
    }

    public void setFilter(Filter filter) {
        // The filter is only stored here for getFilter to return; no view of the row changes.
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setAsNew() {
        newMark.setVisibility(VISIBLE);
    }

    public void hideNew() {
        newMark.setVisibility(GONE);
    }

    public void select() {
        // On a LinearLayout, setSelected also passes the state down to the thumbnail and the name,
        // so their state-list drawables follow it.
        setSelected(true);
    }

    public void showSelected() {
        setSelected(true);
    }

    public void showUnselected() {
        setSelected(false);
    }

    /** The mark shows on a filter whose strength can be set; selected while the strength bar is out. */
    public void showStrengthState(boolean strengthChangeable, boolean strengthBarShown) {
        strengthMark.setVisibility(strengthChangeable ? VISIBLE : GONE);
        // The mark keeps its selected state even while it is gone.
        strengthMark.setSelected(strengthBarShown);
    }
}
