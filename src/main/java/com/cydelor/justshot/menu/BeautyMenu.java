package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.util.AppPrefs;

import sweetsnap.lite.snapchat.R;

/**
 * The beauty panel: one entry per beauty mode showing its saved level, and the makeup row, which
 * a sticker with its own face turns off.
 */
public class BeautyMenu extends LinearLayout {
    private LinearLayout modeList;
    private View makeupView;
    private boolean makeUpEnable = true;

    public BeautyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        modeList = findViewById(R.id.beauty_mode_list);
        makeupView = findViewById(R.id.beauty_makeup);
    }

    /** Lists the beauty modes with their saved levels. */
    public void init() {
        modeList.removeAllViews();
        for (BeautyManager.BeautyMode mode : BeautyManager.BeautyMode.values()) {
            TextView item = new TextView(getContext());
            item.setTag(mode);
            item.setPadding(12, 8, 12, 8);
            modeList.addView(item);
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < modeList.getChildCount(); i++) {
            TextView item = (TextView) modeList.getChildAt(i);
            BeautyManager.BeautyMode mode = (BeautyManager.BeautyMode) item.getTag();
            item.setText(getContext().getString(mode.getTextId()) + " "
                    + AppPrefs.getInt(mode.name(), mode.getDefaultLevel()));
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        makeupView.setVisibility(makeUpEnable ? VISIBLE : GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Drops the makeup chosen in the panel. */
    public void clearMakeup() {
        makeupView.setSelected(false);
    }

    public void hideMakeup() {
        makeupView.setVisibility(GONE);
    }

    public void setMakeUpEnable(boolean enable) {
        makeUpEnable = enable;
        makeupView.setEnabled(enable);
    }

    public boolean isMakeUpEnable() {
        return makeUpEnable;
    }
}
