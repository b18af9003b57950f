package com.cydelor.shop.extension.model;

import android.content.Context;

/** The shop's ad loader; ads never fill here, so it only keeps the app context. */
public class AdLoader2 {
    private final Context context;

    public AdLoader2(Context context) {
        this.context = context;
    }
}
