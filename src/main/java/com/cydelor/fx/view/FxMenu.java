/*
 * Inflates a row of four camera option icons (delay, switch, flash, video) and turns each tap into
 * a cycled state change that is shown as the icon's image level and reported to a MenuListener.
 * Each icon keeps its own counter that only grows, and the level is read through a modulo over a
 * small level table. Taps do nothing until a listener is set. setOrientation turns all four icons
 * together.
 */
package com.cydelor.fx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.fx.R;
import com.cydelor.util.ViewUtils;

public class FxMenu extends FrameLayout implements View.OnClickListener {

    /**
     * Image levels shared by the flash and video icons; an index is mapped in with modulo 2, so
     * they alternate 0, 1, 0.
     */
    private int[] flashLevels = { 0, 1 };
    /**
     * Delay values in the order a tap steps through them; the chosen entry is both the icon level
     * and the delay passed to the listener.
     */
    private int[] delayLevels = { 0, 3, 5, 10 };

    /**
     * Starts at 1, so the first delay is 3; taps then give 5, 10, 0, 3 and so on.
     */
    private int delayIndex = 1;
    private boolean switchOn = true;
    /**
     * Starts at 1, so the first flash tap gives index 2, level 0, and reports flash as off.
     */
    private int flashIndex = 1;
    private int videoIndex = 0;

    private MenuListener listener;

    private ImageView delayView;
    private ImageView switchView;
    private ImageView flashView;
    private ImageView videoView;

    public FxMenu(Context context) {
        super(context);
        initViews();
    }

    public FxMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FxMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        FxMenu.inflate(getContext(), R.layout.layout_fx_menu, this);

        delayView = findViewById(R.id.iv_delay);
        switchView = findViewById(R.id.iv_switch);
        flashView = findViewById(R.id.iv_flash);
        videoView = findViewById(R.id.iv_video);

        delayView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        flashView.setOnClickListener(this);
        videoView.setOnClickListener(this);

        flashView.setImageLevel(flashIndex);
        // Flash uses the raw index as its first level, while delay goes through the table so the
        // icon matches getDelayTime from the start.
        delayView.setImageLevel(delayLevels[delayIndex % delayLevels.length]);
    }

    public void hideVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    public int getDelayTime() {
        return delayLevels[delayIndex % delayLevels.length];
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the counters do not move and the icons do not change, so state and
        // listener never drift apart.
        if (ViewUtils.isNull(listener)) return;

        if (v.getId() == R.id.iv_delay) {
            int level = delayLevels[(++delayIndex) % delayLevels.length];
            delayView.setImageLevel(level);
            listener.onDelayChanged(level);
        }

        if (v.getId() == R.id.iv_switch) {
            switchOn = !switchOn;
            listener.onSwitchChanged(switchOn);
        }

        if (v.getId() == R.id.iv_flash) {
            int level = flashLevels[(++flashIndex) % flashLevels.length];
            flashView.setImageLevel(level);
            // Level 0 means off, so onFlashChanged receives true on the taps that land on even
            // indexes.
            listener.onFlashChanged(level == 0);
        }

        if (v.getId() == R.id.iv_video) {
            // The video icon reuses the flash level table with its own counter starting at 0, so
            // the first tap gives level 1 and reports audible as false.
            int level = flashLevels[(++videoIndex) % flashLevels.length];
            videoView.setImageLevel(level);
            listener.onVideoChanged(level == 0);
        }
    }

    public void setOrientation(int orientation) {
        // Only 0 (turned 90 degrees) and 1 (upright) are handled; any other value leaves the
        // current rotation as it is.
        if (orientation == 0) {
            delayView.setRotation(90);
            switchView.setRotation(90);
            flashView.setRotation(90);
            videoView.setRotation(90);
        }
        if (orientation == 1) {
            delayView.setRotation(0);
            switchView.setRotation(0);
            flashView.setRotation(0);
            videoView.setRotation(0);
        }
    }

    public interface MenuListener {
        void onVideoChanged(boolean audible);

        /**
         * 修改延时设置
         *
         * @param delay 延时的值
         */
        void onDelayChanged(int delay);

        /**
         * 切换按钮状态更改
         */
        void onSwitchChanged(boolean switchOn);

        /**
         * flash 更改
         */
        void onFlashChanged(boolean isOff);
    }
}
