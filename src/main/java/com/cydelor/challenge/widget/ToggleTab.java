/*
 * Two-state title toggle built from an inflated layout holding a SwitchCompat with a swipe icon
 * and a games icon. The switch's checked state drives the icons: unchecked selects the swipe icon,
 * checked selects the games icon, and each change is reported to the listener as position 0 or 1.
 * The swipe icon starts selected, which matches an unchecked switch.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.challenge.R;

public class ToggleTab extends FrameLayout {
    private SwitchCompat toggleSwitch;
    private ImageView swipeIcon;
    private ImageView gamesIcon;
    private OnToggleClickListener listener;

    public ToggleTab(Context context) {
        // Both shorter constructors end in the three-argument one with defStyleAttr 0.
        this(context, null);
    }

    public ToggleTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching the inflated layout to this view lets findViews look the children up directly;
        // the views must exist before listeners are set.
        LayoutInflater.from(context).inflate(R.layout.sc_layout_title_switch, this, true);
        findViews();
        setListeners();
    }

    private void findViews() {
        toggleSwitch = findViewById(R.id.sw_title_toggle);
        swipeIcon = findViewById(R.id.iv_title_switch_swipe);
        gamesIcon = findViewById(R.id.iv_title_switch_games);
        swipeIcon.setSelected(true);
    }

    private void setListeners() {
        // Fires on any change of the checked state, including setChecked on the switch returned by
        // getSwitch, not only on taps.
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swipeIcon.setSelected(!isChecked);
                gamesIcon.setSelected(isChecked);
                if(listener != null) {
                    listener.onToggleClick(buttonView, !isChecked ? 0 : 1);
                }
            }
        });
    }

    public void setToggleable(boolean toggleable) {
        // Disabling blocks user toggling only; a setChecked call still changes the state and
        // reaches the listener.
        toggleSwitch.setEnabled(toggleable);
    }

    public void setOnItemClickListener(OnToggleClickListener listener) {
        this.listener = listener;
    }

    public View getRightView() {
        return gamesIcon;
    }

    public SwitchCompat getSwitch(){
        return toggleSwitch;
    }

    public void setIsVip(boolean isVip){
        if(isVip){
            // Only the swipe icon's image changes; its selected state stays as it was.
            swipeIcon.setImageResource(R.drawable.sc_selector_title_switch_vip_swipe);
        } else {
            swipeIcon.setImageResource(R.drawable.sc_selector_title_switch_swipe);
        }
    }

    public interface OnToggleClickListener {
        void onToggleClick(View rootView, int position);
    }
}
