/*
 * Has no fields or behaviour, so every instance is an empty object.
 */
package com.melnetor.gallery.model;

public class PlaceholderHolder {

    public PlaceholderHolder(){
    }
}
