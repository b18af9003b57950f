package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditState;
import com.cydelor.advanceditor.editbase.EditorConfig;

/**
 * Shows the picture being edited: the current step of its shared steps, or a bitmap a panel set
 * while it works on it.
 */
public class EditorEngine {
    protected final Context context;
    private final EditState editState;
    private Bitmap bitmap;
    private boolean original;

    public EditorEngine(Context context, EditorConfig config) {
        this.context = context;
        editState = config == null ? new EditState(null) : config.getEditState();
    }

    /** The engine does its own editing. */
    public EditorEngine getEditor() {
        return this;
    }

    /** What the screen shows: see getBitmap. */
    public EditorEngine getPreview() {
        return this;
    }

    public EditState getEditState() {
        return editState;
    }

    /** The bitmap shown: the original picture while it is asked for, else the current one. */
    public Bitmap getBitmap() {
        if (original) {
            return editState.getBitmap(true);
        }
        return bitmap != null ? bitmap : editState.getBitmap(false);
    }

    /** Shows this bitmap; the current step's bitmap is not kept apart, so later steps show. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap == editState.getBitmap(false) ? null : bitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** A touch on the picture, in its pixel coordinates; true when the engine takes it. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    /** Drops the bitmap set and the original view: the current step shows. */
    public void reset() {
        original = false;
        bitmap = null;
    }

    public void resetState() {
        reset();
    }

    public void destroy() {
        bitmap = null;
    }

    /** The picture being edited: see getBitmap. */
    public EditorEngine getEditBitmap() {
        return this;
    }

    /** What shows the picture: see setBitmap. */
    public EditorEngine getDisplay() {
        return this;
    }

    /** Keeps this bitmap as the picture's next step. */
    public void updateBitmap(Bitmap bitmap) {
        editState.getImageStore().putBitmap(bitmap);
    }
}
