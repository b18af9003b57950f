/*
 * Binds one picture record into a single ImageView cell with Glide and turns a tap on it into a
 * PhotoClickEvent posted on the default EventBus, leaving the response to whatever subscribes
 * there.
 */
package com.melnetor.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.PhotoClickEvent;

import org.greenrobot.eventbus.EventBus;

/** A plain picture cell; a tap opens the picture for browsing. */
public class PhotoItemHolder extends RecyclerView.ViewHolder {
    private final ImageView image;

    public PhotoItemHolder(ImageView image) {
        super(image);
        this.image = image;
    }

    public void bind(final PhotoInfo photo, int position) {
        // Loads the file path and falls back to the uri only when the path is null; centerCrop
        // fills the cell and trims the overflow.
        Glide.with(image).load(photo.path != null ? photo.path : photo.uri).centerCrop().into(image);
        // The listener is replaced on every bind and captures this photo, so a recycled holder
        // posts the picture it currently shows.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PhotoClickEvent(photo));
            }
        });
    }
}
