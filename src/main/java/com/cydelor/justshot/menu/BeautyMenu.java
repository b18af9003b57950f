package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cydelor.AppConfig;
import com.cydelor.util.AppPrefs;

import sweetsnap.lite.snapchat.R;

/**
 * The beauty panel: the beauty modes and the makeup row, which a sticker with its own face turns
 * off. The level bar sets the chosen mode's level (kept under the mode's name) or the chosen
 * makeup's strength; each change is handed on to the camera.
 */
public class BeautyMenu extends LinearLayout {
    private BeautyListView modeList;
    private BeautyListView makeupList;
    private SeekBar levelBar;
    private BeautyListAdapter beautyAdapter;
    private MakeupListAdapter makeupAdapter;
    private BeautyManager.BeautyMode selectedMode;
    private BeautyManager.MakeupMode selectedMakeup;
    private boolean makeUpEnable = true;
    private Runnable onLevelChanged;

    public BeautyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        modeList = findViewById(R.id.beauty_mode_list);
        makeupList = findViewById(R.id.beauty_makeup);
        levelBar = findViewById(R.id.beauty_level);
    }

    /** Lists the beauty modes and the makeup modes; the first mode is chosen. */
    public void init() {
        BeautyManager manager = BeautyManager.getInstance(getContext());
        beautyAdapter = new BeautyListAdapter(getContext(), (position, mode) -> choose(mode, null), modeList, manager.getBeautyModes());
        modeList.setAdapter(beautyAdapter);
        makeupAdapter = new MakeupListAdapter(getContext(), manager.getMakeupModes());
        makeupAdapter.setFilterAdapter((position, mode) -> choose(null, mode));
        makeupList.setAdapter(makeupAdapter);
        choose(manager.getBeautyModes().get(0), null);
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
                if (fromUser) {
                    setLevel(level);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The bar shows the level of the mode or makeup just chosen. */
    private void choose(BeautyManager.BeautyMode mode, BeautyManager.MakeupMode makeup) {
        selectedMode = mode;
        selectedMakeup = makeup;
        levelBar.setProgress(makeup != null
                ? AppConfig.getInstance().getMakeupStrength(makeup.getFacialMakeupMode())
                : AppPrefs.getInt(mode.name(), mode.getDefaultLevel()));
    }

    private void setLevel(int level) {
        if (selectedMakeup != null) {
            AppConfig.getInstance().setMakeupStrength(selectedMakeup.getFacialMakeupMode(), level);
            selectedMakeup.change(true);
            makeupAdapter.notifyDataSetChanged();
        } else if (selectedMode != null) {
            AppPrefs.setIntByKey(selectedMode.name(), level);
            selectedMode.change(level != selectedMode.getDefaultLevel());
            beautyAdapter.notifyDataSetChanged();
        }
        if (onLevelChanged != null) {
            onLevelChanged.run();
        }
    }

    /** Told after each level change. */
    public void setOnLevelChanged(Runnable listener) {
        onLevelChanged = listener;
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
