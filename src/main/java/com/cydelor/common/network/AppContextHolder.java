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

    /** The context given to init, else the running application. */
    public static Context getContext() {
        return context != null ? context : com.cydelor.util.AppContexts.app();
    }
}
