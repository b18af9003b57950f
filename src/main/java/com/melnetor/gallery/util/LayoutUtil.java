/*
 * Delivers a view's laid-out size to a callback once: right away if the view already has a
 * positive size, otherwise from a global layout listener.
 */
package com.melnetor.gallery.util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutUtil {
    private LayoutUtil() {
    }

    public interface SizeCallback {
        void onSizeChanged(int w, int h);
    }

    /** Reports the view's size now if it is laid out, else once after its next layout. */
    public static void observeSize(final View view, final SizeCallback callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            callback.onSizeChanged(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts that still give a zero size are skipped, and the listener stays
                // registered until a positive size arrives.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    // Removing the listener before calling back keeps later layouts from reporting
                    // again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onSizeChanged(view.getWidth(), view.getHeight());
                }
            }
        });
    }
}
