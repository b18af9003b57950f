/*
 * A platform SeekBar fixed to 0..100 and started at 50. It reports changes through its own
 * listener type, which receives this view rather than the plain SeekBar.
 */
package com.cydelor.advanceditor.photoedit.body.adjustview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A 0..100 slider whose middle (50) means no change; it starts there. */
public class CenterSeekBar extends SeekBar {

    public interface SeekBarChangeListener {
        void onStartTrackingTouch(CenterSeekBar seekBar);

        void onStopTrackingTouch(CenterSeekBar seekBar);

        void onProgressChanged(int progress, boolean fromTouch);
    }

    public CenterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgress(50);
    }

    /**
     * The method overloads the platform setter with a different parameter type. Progress is passed
     * on raw (0..100), not as an offset from 50, and fromTouch is the platform's fromUser flag.
     */
    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The platform's seekBar argument is the same object; the method passes
                // CenterSeekBar.this so the listener gets the subclass type.
                listener.onStartTrackingTouch(CenterSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(CenterSeekBar.this);
            }
        });
    }
}
