package com.cydelor.provider;

import android.content.Context;

import com.cydelor.util.AppContexts;

/**
 * The application context for code that has none at hand: the one given to init, else the
 * running application.
 */
public class AppContext {

    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        Context c = context;
        return c != null ? c : AppContexts.app();
    }
}
