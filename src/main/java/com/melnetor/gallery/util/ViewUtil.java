package com.melnetor.gallery.util;

import android.view.View;

public final class ViewUtil {
    private ViewUtil() {
    }

    /** Puts a recycled view back to its plain state: visible, opaque, unpressed, no click handler. */
    public static void resetView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setPressed(false);
        view.setOnClickListener(null);
    }
}
