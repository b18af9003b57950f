package com.melnetor.gallery.version2;

import com.melnetor.gallery.data.PhotoInfo;

/** An item put at the top of the grid; type 1 is a photo. */
public class PinnedItem {
    private final int type;
    private final PhotoInfo photo;

    public PinnedItem(int type, PhotoInfo photo) {
        this.type = type;
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }
}
