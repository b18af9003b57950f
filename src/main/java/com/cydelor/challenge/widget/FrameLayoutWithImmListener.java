/*
 * Guesses soft keyboard changes from this layout's own height changes and reports them to one
 * listener through posted runnables. init sets the threshold to one third of the screen height.
 * Size changes that occur before a listener is set are ignored, including for the first-layout
 * check.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydelor.common.utils.DisplayUtils;

public class FrameLayoutWithImmListener extends FrameLayout {

    private int threshold = 0;
    /**
     * Cleared only by the first size change seen with a listener set.
     */
    private boolean firstLayout = true;
    /**
     * Only ever set to true, when that first height exceeds the threshold.
     */
    private boolean keyboardVisible;
    private OnImmListener listener;

    public FrameLayoutWithImmListener(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FrameLayoutWithImmListener(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(null != listener) {
            if (firstLayout) {
                if (h > threshold) {
                    keyboardVisible = true;
                }
                firstLayout = false;
            }

            final int diff = h - oldh;
            // With a 1800 pixel screen the threshold is 600: a drop from 1600 to 900 reports true
            // when keyboardVisible is set, while a 1600 to 1500 change takes the else branch and
            // reports false.
            if(Math.abs(diff) > threshold) {
                if(keyboardVisible) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting defers the callback until after the current layout pass.
                            listener.onImmChanged(diff < 0);
                        }
                    });
                }
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImmChanged(diff > 0);
                    }
                });
            }
        }
    }

    public void setOnImmListener(OnImmListener listener) {
        this.listener = listener;
    }

    public interface OnImmListener{
        void onImmChanged(boolean visible);
    }

    private void init(@NonNull Context context) {
        threshold = DisplayUtils.getScreenHeight(context) / 3;
    }
}
