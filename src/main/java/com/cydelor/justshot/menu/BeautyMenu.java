package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import sweetsnap.lite.snapchat.R;

/**
 * The beauty panel: the beauty modes and the makeup row, which a sticker with its own face turns
 * off.
 */
public class BeautyMenu extends LinearLayout {
    private BeautyListView modeList;
    private BeautyListView makeupList;
    private BeautyListAdapter beautyAdapter;
    private MakeupListAdapter makeupAdapter;
    private BeautyManager.BeautyMode selectedMode;
    private BeautyManager.MakeupMode selectedMakeup;
    private boolean makeUpEnable = true;

    public BeautyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        modeList = findViewById(R.id.beauty_mode_list);
        makeupList = findViewById(R.id.beauty_makeup);
    }

    /** Lists the beauty modes and the makeup modes. */
    public void init() {
        BeautyManager manager = BeautyManager.getInstance(getContext());
        beautyAdapter = new BeautyListAdapter(getContext(), (position, mode) -> selectedMode = mode, modeList, manager.getBeautyModes());
        modeList.setAdapter(beautyAdapter);
        makeupAdapter = new MakeupListAdapter(getContext(), manager.getMakeupModes());
        makeupAdapter.setFilterAdapter((position, mode) -> selectedMakeup = mode);
        makeupList.setAdapter(makeupAdapter);
    }

    public BeautyManager.BeautyMode getSelectedMode() {
        return selectedMode;
    }

    public BeautyManager.MakeupMode getSelectedMakeup() {
        return selectedMakeup;
    }

    public void show() {
        setVisibility(VISIBLE);
        makeupList.setVisibility(makeUpEnable ? VISIBLE : GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Drops the makeup chosen in the panel. */
    public void clearMakeup() {
        selectedMakeup = null;
        makeupAdapter.resetChanges();
    }

    public void hideMakeup() {
        makeupList.setVisibility(GONE);
    }

    public void setMakeUpEnable(boolean enable) {
        makeUpEnable = enable;
        makeupAdapter.setItemsEnabled(enable);
    }

    public boolean isMakeUpEnable() {
        return makeUpEnable;
    }
}
