/*
 * Binds the grid's "add" cell, sizing it to a square and making a tap post a ToCameraEvent on the
 * default EventBus, the same event the camera cell posts. The activity argument is not read.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.ToCameraEvent;

import org.greenrobot.eventbus.EventBus;

/** The "add" cell, square of itemSize pixels: a tap asks the screen for a new picture. */
public class AddItemHolder extends RecyclerView.ViewHolder {
    public AddItemHolder(View itemView, int itemSize, Activity activity) {
        super(itemView);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // The size is applied only when layout params exist and itemSize is positive; otherwise
        // the layout's own size stays.
        if (lp != null && itemSize > 0) {
            lp.width = itemSize;
            lp.height = itemSize;
        }
    }

    public void bind(PhotoInfo photo, int position) {
        // Set again on each bind, replacing the previous listener; photo and position are not
        // read.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToCameraEvent());
            }
        });
    }
}
