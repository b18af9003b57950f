package com.cydelor.advanceditor.photoedit.widget.layer;

import android.graphics.Bitmap;

/**
 * A button on a layer's frame. position is one of the frame's eight points, clockwise from the
 * top-left corner: 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right, 5 bottom,
 * 6 bottom-left, 7 left.
 */
public class LayerButton {
    private final int position;
    private final LayerFrame.ButtonType type;
    private final Bitmap icon;

    public LayerButton(int position, LayerFrame.ButtonType type, Bitmap icon) {
        this.position = position;
        this.type = type;
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public LayerFrame.ButtonType getType() {
        return type;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /** Half the icon's larger side, at least 24 px: how near a touch must be to press it. */
    public float getRadius() {
        return icon == null ? 24f : Math.max(24f, Math.max(icon.getWidth(), icon.getHeight()) / 2f);
    }
}
