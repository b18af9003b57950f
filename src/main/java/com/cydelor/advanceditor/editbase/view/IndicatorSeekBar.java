/*
 * Lays out a title, a seek bar and a number in one horizontal row, and keeps the number equal to
 * the bar's progress. The bar's own change listener is set once in the constructor. It refreshes
 * the number first, then forwards every callback to the single outside listener if one is set.
 * setProgress also refreshes the number, so it is right even when no change callback fires.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** A seek bar with a title on the left and the current value shown on the right. */
public class IndicatorSeekBar extends LinearLayout {

    /**
     * Adds no methods; an instance of it, or of the interface below, can be passed to
     * setOnSeekBarChangeListener, which takes the base SeekBar type.
     */
    public interface OnSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
    }

    public interface OnIndicatorSeekListener extends OnSeekBarChangeListener {
    }

    private final TextView titleView;
    private final SeekBar seekBar;
    private final TextView indicatorView;
    /**
     * The one outside listener; setting another replaces it and null stops forwarding, while the
     * number keeps updating either way.
     */
    private SeekBar.OnSeekBarChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // Hidden until setTitle gets non-empty text, so an untitled bar takes no room in the row.
        titleView.setVisibility(GONE);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        indicatorView = new TextView(context);
        indicatorView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the bar all the width the two texts leave over.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(indicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows the starting progress before any change callback has run.
        indicatorView.setText(String.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                indicatorView.setText(String.valueOf(progress));
                if (listener != null) {
                    listener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public SeekBar getSeekbar() {
        return seekBar;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Reads the value back rather than printing the argument, since the bar clamps it to
        // 0..max: setProgress(150) with max 100 shows "100".
        indicatorView.setText(String.valueOf(seekBar.getProgress()));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    /** Background as a plain colour; the texts turn dark on a light one, so they stay readable. */
    public void setBackground(int color) {
        setBackgroundColor(color);
        int text = Color.luminance(color) > 0.5f ? Color.DKGRAY : Color.WHITE;
        titleView.setTextColor(text);
        indicatorView.setTextColor(text);
    }

    public void setSeekBarMargin(int left, int right) {
        // The cast holds because the bar was added with LinearLayout params; setting them back
        // makes the row lay out again with the new margins.
        LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
        lp.leftMargin = left;
        lp.rightMargin = right;
        seekBar.setLayoutParams(lp);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // super only changes this row's own state; without this the bar would still take drags.
        seekBar.setEnabled(enabled);
    }

    /** Back to no progress. */
    public void reset() {
        setProgress(0);
    }
}
