/*
 * Gives ResProvider the Context its static asset and file methods need.
 */
package com.cydelor.render;

import android.content.Context;

public class ResProviderInitializer {

    public static void init(Context ctx) {
        ResProvider.setContext(ctx);
    }
}
