package com.melnetor.gallery.data;

/** Item view types of the photo grid. */
public final class MediaTypes {
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    /** A plain photo cell (PhotoHolder). */
    public static final int PHOTO = 2;
    public static final int CAMERA = 4;
    public static final int ADD = 8;

    private MediaTypes() {
    }

    /** Special types get their own holders; image and video items go through HolderFactory. */
    public static boolean isSpecialType(int type) {
        return type == PHOTO || type == CAMERA || type == ADD;
    }
}
