/*
 * Mutable boolean flag whose public field can be changed after construction.
 */
package com.melnetor.gallery.model;

public class FlagHolder {
    public boolean enabled = false;

    public FlagHolder(boolean enable){
        enabled = enable;
    }
}
