/*
 * Returns Glide's RequestManager for the given context, the entry point for starting image loads.
 */
package com.cydelor.resource;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Glide requests for a context. */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
