package com.cydelor.challenge.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * using ViewTreeObserver to recalculate layout when the soft keyboard shows, on versions before android N
 */
public class SoftKeyboardFix {

    /**
     * Does nothing on Android N and later. Below N, the new instance stays reachable only through
     * the layout listener it registers.
     */
    public static void apply(View contentView) {
        if (isAtLeastNougat()) {
            return;
        }

        new SoftKeyboardFix(contentView);
    }

    private SoftKeyboardFix(View contentView) {
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustLayoutForKeyboard();
                    }
                }
        );
        // This can be null before the view has layout params; adjustLayoutForKeyboard reads them
        // again if so.
        originalLayoutParams = contentView.getLayoutParams();
    }

    private View contentView;
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams originalLayoutParams;

    private void adjustLayoutForKeyboard() {
        final int currentVisibleHeight = getVisibleFrameHeight();

        // The requestLayout below causes another global layout pass, so unchanged heights must
        // return here to avoid relayout on every pass.
        if (currentVisibleHeight == lastVisibleHeight) {
            return;
        }

        // Calculate the current usable height of the activity.
        // If the keyboard is shown, the usable height likely will shrink.
        if (originalLayoutParams == null) {
            originalLayoutParams = contentView.getLayoutParams();
        }

        int rootViewHeight = contentView.getRootView().getHeight();
        int heightDelta = rootViewHeight - currentVisibleHeight;
        // The keyboard counts as shown when over a quarter of the root height is hidden. Example:
        // root 2000, visible 1200, delta 800 > 500, so height becomes 1200.
        if (heightDelta > rootViewHeight / 4) {
            // Shrink height of entire activity when keyboard is shown
            originalLayoutParams.height = rootViewHeight - heightDelta;
        } else {
            // change back
            originalLayoutParams.height = rootViewHeight;
        }
        contentView.requestLayout();
        lastVisibleHeight = currentVisibleHeight;
    }

    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        //Obtain the display portion of this view.
        contentView.getWindowVisibleDisplayFrame(r);

        return (r.bottom - r.top);
    }

    private static boolean isAtLeastNougat()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
