// A stand-in for the keyboard panel switch library's keyboard watcher (not served by the registry).
package cn.dreamtobe.kpswitch.b;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class c {

    public interface b {
        void a(boolean isShowing);
    }

    /** Reports each change of the keyboard's state, read from the visible part of the window. */
    public static ViewTreeObserver.OnGlobalLayoutListener a(Activity activity, View panel, final b listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int hidden = content.getRootView().getHeight() - visible.bottom;
                boolean nowShowing = hidden > content.getRootView().getHeight() / 4;
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (listener != null) {
                        listener.a(nowShowing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
