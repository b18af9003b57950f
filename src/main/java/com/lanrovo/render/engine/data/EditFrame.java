package com.lanrovo.render.engine.data;

import android.graphics.RectF;

/** A frame set by the editor: its crop of the photo (0..1 of each side) and its rotation. */
public class EditFrame extends Frame {
    private final RectF crop = new RectF(0f, 0f, 1f, 1f);
    private int rotation;

    public EditFrame(String root) {
        super(root);
    }

    public RectF getCrop() {
        return crop;
    }

    public void setCrop(RectF crop) {
        this.crop.set(crop);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }
}
