package com.cydelor.util;

import android.app.Application;

/**
 * The running application for code that has no context at hand: ApplicationHolder's application when
 * it is set, else the process's current application as the framework knows it.
 */
public final class AppContexts {

    private AppContexts() {
    }

    public static Application app() {
        try {
            return ApplicationHolder.getMAppContext();
        } catch (RuntimeException notSet) {
            return currentApplication();
        }
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
