/*
 * Binds the camera cell of the grid: a tap posts a ToCameraEvent on the default EventBus, which
 * the screen handles. The activity argument is not read, and unlike the add cell it keeps its
 * layout size.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.ToCameraEvent;

import org.greenrobot.eventbus.EventBus;

/** The camera cell: a tap asks the screen to take a picture. */
public class CameraItemHolder extends RecyclerView.ViewHolder {
    public CameraItemHolder(View itemView, Activity activity) {
        super(itemView);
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
