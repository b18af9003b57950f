package com.cydelor.common.network;

import android.content.Context;

/**
 * The application context and package type for the network and social code.
 */
public class AppContextHolder {

    private static Context context;
    public static int packageType;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
