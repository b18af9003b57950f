package com.melnetor.gallery.messageevent;

/** Posted when the grid enters or leaves edit mode: mode is true for single style, data true when nothing is marked. */
public class EditStateEvent {
    private final boolean mode;
    private final boolean data;

    public EditStateEvent(boolean singleStyle, boolean noneMarked) {
        this.mode = singleStyle;
        this.data = noneMarked;
    }

    public boolean getMode() {
        return mode;
    }

    public boolean getData() {
        return data;
    }
}
