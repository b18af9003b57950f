package com.melnetor.gallery.messageevent;

/** Posted after the grid's items are built: empty is true when there is nothing to show. */
public class EmptyStateEvent {
    public final boolean empty;

    public EmptyStateEvent(boolean empty) {
        this.empty = empty;
    }
}
