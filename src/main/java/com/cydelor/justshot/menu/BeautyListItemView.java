/*
 * A row of the beauty or makeup list that looks up its child views once inflation ends and keeps
 * the mode it shows. The name's colour comes either from a colour string or from a state list, so
 * enabled and selected states can tint it.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sweetsnap.lite.snapchat.R;

/** One beauty or makeup mode: icon, name, a "new" mark and a mark once its level was changed. */
public class BeautyListItemView extends LinearLayout {
    private ImageView thumbView;
    private TextView nameView;
    private View newMark;
    private View changedMark;
    private BeautyManager.BeautyMode beautyMode;

    public BeautyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here, so none of the setters below may run before inflation has finished.
        thumbView = findViewById(R.id.item_thumb);
        nameView = findViewById(R.id.item_name);
        newMark = findViewById(R.id.item_new);
        changedMark = findViewById(R.id.item_mark);
    }

    public void setBeautyName(String name, String color) {
        nameView.setText(name);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        nameView.setTextColor(Color.parseColor(color));
    }

    public void setBeautyName(String name, int colorRes) {
        nameView.setText(name);
        // A state list, so the text colour follows the enabled and selected states.
        nameView.setTextColor(getResources().getColorStateList(colorRes, null));
    }

    public void setBeautyThumb(int drawableRes) {
        thumbView.setImageResource(drawableRes);
    }

    public void setBeautyMode(BeautyManager.BeautyMode mode) {
        beautyMode = mode;
    }

    public BeautyManager.BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public void setAsNew() {
        newMark.setVisibility(VISIBLE);
    }

    public void hideNew() {
        newMark.setVisibility(GONE);
    }

    public void showChangedMark(boolean changed) {
        changedMark.setVisibility(changed ? VISIBLE : GONE);
    }

    public void setSelectedState(boolean selected) {
        // setSelected is passed on to the children, which switches their selected drawables too.
        setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed on to the name so its state-list colour shows the disabled look.
        nameView.setEnabled(enabled);
    }
}
