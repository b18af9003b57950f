/*
 * Pairs a Style with a PhotoInfo and resolves the photo's Uri on demand.
 */
package com.melnetor.gallery.model;

import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;

public class PhotoSource {
    Style style = null;
    PhotoInfo photo = null;
    Uri uri = null;

    public PhotoSource(Style style, PhotoInfo photo) {
        this.style = style;
        this.photo = photo;
    }

    public PhotoInfo getPhoto() {
        return this.photo;
    }

    public Style getStyle() {
        return this.style;
    }

    /**
     * Prefers a file Uri built from photo.path and uses photo.uri when the path is null or empty.
     * A non-null result is cached, so later path changes are not seen. photo must be non-null.
     */
    public Uri getUri(){
        if (uri == null){
            uri = TextUtils.isEmpty(photo.path)? null : Uri.fromFile(new File(photo.path));
        }
        if (uri == null) uri = photo.uri;

        return uri;
    }
}
