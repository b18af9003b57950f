package com.cydelor.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Screens call
 * {@link #initialize(Context)} once, when {@link #isInitialized(Context)} says it is not done yet.
 */
public final class ContextInitializer {

    private static volatile Context appContext;

    private ContextInitializer() {
    }

    /** True when the application context of this context is the one held. */
    public static boolean isInitialized(Context context) {
        return appContext != null && context != null && appContext == context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
