/*
 * Two booleans fixed at construction and read through getters. There are no setters, so a pair
 * never changes.
 */
package com.melnetor.gallery.model;

public class FlagPair {
    private boolean first = false;
    private boolean second = false;
    public FlagPair(boolean first, boolean second){
        this.first = first;
        this.second = second;
    }

    public boolean getSecond() {
        return second;
    }

    public boolean getFirst() {
        return first;
    }
}
