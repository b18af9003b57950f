/*
 * A full-width, wrap-height focusable popup whose background is white for style 0 and dark gray
 * for any other style. Its content is set only by setup, which builds a vertical RecyclerView on
 * the given adapter.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.adapter.AlbumAdapter;

/** A drop-down list of the buckets. style is the popup's look (0 plain white). */
public class AlbumPopupWindow extends PopupWindow {
    private final int style;
    private RecyclerView list;

    public AlbumPopupWindow(Activity activity, int style, int animationStyle) {
        super(activity);
        this.style = style;
        setAnimationStyle(animationStyle);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background is chosen once here; getStyle reports the same style value later.
        setBackgroundDrawable(new ColorDrawable(style == 0 ? 0xFFFFFFFF : 0xFF222222));
    }

    /**
     * Each call builds a new list and replaces the content view, so the popup shows the latest
     * adapter.
     */
    public void setup(Activity activity, AlbumAdapter adapter) {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        setContentView(list);
    }

    public int getStyle() {
        return style;
    }
}
