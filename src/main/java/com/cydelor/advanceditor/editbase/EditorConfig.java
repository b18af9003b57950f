package com.cydelor.advanceditor.editbase;

import android.content.Context;

/** What an editor panel is opened with: the screen's context and the picture it edits. */
public class EditorConfig {
    private final Context context;
    private final String imagePath;

    public EditorConfig(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public String getImagePath() {
        return imagePath;
    }
}
