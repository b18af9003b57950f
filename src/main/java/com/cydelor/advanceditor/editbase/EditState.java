package com.cydelor.advanceditor.editbase;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** The steps of one editing session: the original picture first, then one bitmap per applied edit. */
public class EditState {
    private final List<Bitmap> steps = new ArrayList<>();
    private int step;
    private boolean modified;
    /** The English name of the filter applied last. */
    public String filterName;
    private final List<String> resourceRecorder = new ArrayList<>();

    public EditState(Bitmap original) {
        if (original != null) {
            steps.add(original);
        }
    }

    /** The steps are kept here; panels put the bitmap of an applied edit through this. */
    public EditState getImageStore() {
        return this;
    }

    /** Adds an applied edit as the newest step; steps that were undone before it are dropped. */
    public void putBitmap(Bitmap bitmap) {
        while (steps.size() > step + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(bitmap);
        step = steps.size() - 1;
        modified = true;
    }

    /** The original picture, or the picture of the current step. */
    public Bitmap getBitmap(boolean original) {
        if (steps.isEmpty()) {
            return null;
        }
        return original ? steps.get(0) : steps.get(step);
    }

    public boolean canUndo() {
        return step > 0;
    }

    public boolean canRedo() {
        return step < steps.size() - 1;
    }

    /** Goes one step back and gives its picture; null when there is none. */
    public Bitmap undo() {
        if (!canUndo()) {
            return null;
        }
        step--;
        return steps.get(step);
    }

    public Bitmap redo() {
        if (!canRedo()) {
            return null;
        }
        step++;
        return steps.get(step);
    }

    public int getStep() {
        return step;
    }

    public boolean isModified() {
        return modified;
    }

    public void markSaved() {
        modified = false;
    }

    /** Names of the resources picked in this session's panels, in the order they were picked. */
    public List<String> getResourceRecorder() {
        return resourceRecorder;
    }

    /** The current step, whose bitmap a panel may replace. */
    public Step getCurrent() {
        return new Step(step);
    }

    public final class Step {
        private final int index;

        private Step(int index) {
            this.index = index;
        }

        public void setBitmap(Bitmap bitmap) {
            steps.set(index, bitmap);
        }
    }
}
