/*
 * Wraps a list of path strings and turns them into an array.
 */
package com.melnetor.gallery.model;

import java.util.ArrayList;
import java.util.List;

public class PathList {
    List<String> paths = new ArrayList<String>();
    public PathList(){
        
    }
    public PathList(List<String> paths){
        // addAll copies the entries, so later changes to the caller's list are not seen. A null
        // argument throws NullPointerException.
        this.paths.addAll(paths);
    }

    public String[] toArray(){
        String[] array = null;
        // Returns null rather than an empty array when there are no paths, so callers must check
        // for null.
        if (paths == null || paths.isEmpty()) return array;
        array = new String[paths.size()];
        return paths.toArray(array);
    }

    public void setEnabled(boolean enabled) {

    }
}
