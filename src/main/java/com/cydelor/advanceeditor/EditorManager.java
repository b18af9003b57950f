package com.cydelor.advanceeditor;

import android.content.Context;

/**
 * Entry of the advanced editor: screens hand it the application context before the editor runs.
 * The first context given is kept.
 */
public final class EditorManager {

    private static final EditorManager INSTANCE = new EditorManager();

    private Context context;

    private EditorManager() {
    }

    public static EditorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
