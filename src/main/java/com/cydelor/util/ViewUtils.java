package com.cydelor.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Null checks over several references, and view clean-up. */
public class ViewUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /** True when every reference given is non-null. */
    public static boolean isNotNull(Object... objects) {
        if (objects == null) {
            return false;
        }
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    /** Drops the view's click and long-click listeners. */
    public static void purgeClick(View view) {
        if (view != null) {
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }
    }

    /** Lets go of the pictures a view tree holds and empties its groups. */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
            if (!(view instanceof android.widget.AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
