package com.cydelor.common;

import android.content.Context;

/**
 * The application context, kept up to date by the activity lifecycle tracker.
 */
public class AppContextHolder {

    private static volatile Context context;

    public static void update(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /** The context last updated, else the running application. */
    public static Context getContext() {
        return context != null ? context : com.cydelor.util.AppContexts.app();
    }
}
