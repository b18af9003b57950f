/*
 * Carries the paths picked for deletion and hands them out as an array.
 */
package com.melnetor.gallery.messageevent;

import java.util.List;

/** Files chosen for deletion. */
public class SelectedPathsEvent {
    private final List<String> paths;

    public SelectedPathsEvent(List<String> paths) {
        this.paths = paths;
    }

    public String[] getPaths() {
        // A new array is made on each call; a null list gives null.
        return paths == null ? null : paths.toArray(new String[0]);
    }
}
