/*
 * Holds a single PhotoInfo set at construction. There is no setter, so the reference never
 * changes.
 */
package com.melnetor.gallery.model;

import com.melnetor.gallery.data.PhotoInfo;

public class PhotoInfoHolder {
    private PhotoInfo photoInfo = null;
    public PhotoInfoHolder(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }
    public PhotoInfo getPhotoInfo() {
        return this.photoInfo;
    }
}
