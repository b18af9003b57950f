package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.model.PhotoSource;

/** A photo was chosen in the given style; getUri gives its file (or content) uri. */
public class StyleChangeEvent extends PhotoSource {
    public StyleChangeEvent(Style style, PhotoInfo photo) {
        super(style, photo);
    }
}
