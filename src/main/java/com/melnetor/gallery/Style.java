package com.melnetor.gallery;

/** How the photo grid reacts to taps: pick one, mark for editing, pick several, or delete. */
public enum Style {
    SINGLE, EDIT, MULTI, DEL
}
