package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.data.PhotoInfo;

/** A photo of the grid was opened for browsing. */
public class PhotoClickEvent {
    private final PhotoInfo photo;

    public PhotoClickEvent(PhotoInfo photo) {
        this.photo = photo;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }
}
