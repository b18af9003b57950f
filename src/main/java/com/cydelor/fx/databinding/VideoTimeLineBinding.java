/*
 * Binds the views of the video_time_line merge layout: a clip view, a recycler view and a duration
 * text. inflate always attaches the merged children to the given parent and then binds that
 * parent. bind checks each view in turn and fails on the first one missing.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cydelor.fx.R;
import com.cydelor.fx.view.VideoClipView;

/** Binding for R.layout.video_time_line. */
public final class VideoTimeLineBinding implements ViewBinding {
    private final ViewGroup root;
    public final VideoClipView clipView;
    public final RecyclerView recyclerView;
    public final TextView tvDuration;

    private VideoTimeLineBinding(ViewGroup root, VideoClipView clipView, RecyclerView recyclerView, TextView tvDuration) {
        this.root = root;
        this.clipView = clipView;
        this.recyclerView = recyclerView;
        this.tvDuration = tvDuration;
    }

    @Override
    public ViewGroup getRoot() {
        return root;
    }

    /** The layout is a merge, so it always goes into parent. */
    public static VideoTimeLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is ignored. Inflating with a parent attaches the merged children directly
        // to it, so parent must be non-null.
        inflater.inflate(R.layout.video_time_line, parent);
        return bind(parent);
    }

    public static VideoTimeLineBinding bind(View rootView) {
        // The checks run in the order clip_view, recycler_view, tv_duration. If both of the last
        // two are missing, only recycler_view is named in the exception.
        VideoClipView clipView = rootView.findViewById(R.id.clip_view);
        if (clipView == null) {
            throw new NullPointerException("Missing required view with ID: clip_view");
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: recycler_view");
        }
        TextView tvDuration = rootView.findViewById(R.id.tv_duration);
        if (tvDuration == null) {
            throw new NullPointerException("Missing required view with ID: tv_duration");
        }
        // The cast throws ClassCastException when rootView is not a ViewGroup. When called from
        // inflate it is always parent.
        return new VideoTimeLineBinding((ViewGroup) rootView, clipView, recyclerView, tvDuration);
    }
}
