package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.graphics.BitmapFactory;

/** What an editor panel is opened with: the screen's context and the picture it edits. */
public class EditorConfig {
    private final Context context;
    private final String imagePath;
    private EditState editState;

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

    /** The steps of this picture, shared by every panel opened with this config. */
    public synchronized EditState getEditState() {
        if (editState == null) {
            editState = new EditState(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
        }
        return editState;
    }
}
