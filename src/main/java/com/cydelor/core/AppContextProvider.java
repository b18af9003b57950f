package com.cydelor.core;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. init() sets it; before that the
 * running application is taken from the process (ActivityThread.currentApplication()).
 */
public final class AppContextProvider {

    private static volatile Context sContext;

    private AppContextProvider() {
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    public static Context get() {
        Context context = sContext;
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = context = (Context) app;
                }
            } catch (ReflectiveOperationException ignored) {
                // not running inside an Android process
            }
        }
        return context;
    }

    public static Context getContext() {
        return get();
    }

    public static Context getAppContext() {
        return get();
    }
}
