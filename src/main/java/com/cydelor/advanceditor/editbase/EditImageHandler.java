package com.cydelor.advanceditor.editbase;

import android.graphics.Bitmap;

/**
 * The picture a beauty panel works on: a copy of the editing session's current picture that the
 * panel may change, and the session's steps, where the panel's result is added.
 */
public class EditImageHandler {
    private final EditorConfig config;
    private final EditState editState;
    private final EditRecord record = new EditRecord();
    private Bitmap image;

    public EditImageHandler(EditorConfig config) {
        this.config = config;
        editState = config.getEditState();
        onEditFinished();
    }

    public EditorConfig getConfig() {
        return config;
    }

    public EditImageHandler getImage() {
        return this;
    }

    public Bitmap getBitmap() {
        return image;
    }

    public void setBitmap(Bitmap bitmap) {
        image = bitmap;
    }

    public EditRecord getEditRecord() {
        return record;
    }

    /** The panel is done: the next one starts from a fresh copy of the current step. */
    public void onEditFinished() {
        Bitmap current = editState.getBitmap(false);
        image = current == null ? null : current.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** What the panel applied: its steps and the name of the makeup template it used. */
    public class EditRecord {
        public String templateName;

        public EditRecord getHistory() {
            return this;
        }

        public void add(Bitmap bitmap) {
            editState.getImageStore().putBitmap(bitmap);
        }
    }
}
