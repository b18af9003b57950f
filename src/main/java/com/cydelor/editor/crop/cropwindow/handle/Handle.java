package com.cydelor.editor.crop.cropwindow.handle;

import android.graphics.Rect;

import com.cydelor.editor.crop.cropwindow.edge.Edge;

/**
 * A grip of the crop window: a corner moves two edges, a side one, the centre the whole window.
 * Edges stay inside the picture's rect, keep the window at least {@link #MIN_CROP_LENGTH} wide and
 * high, and snap to the picture's side when they come within the snap distance of it.
 */
public enum Handle {
    TOP_LEFT(Edge.LEFT, Edge.TOP), TOP_RIGHT(Edge.RIGHT, Edge.TOP),
    BOTTOM_LEFT(Edge.LEFT, Edge.BOTTOM), BOTTOM_RIGHT(Edge.RIGHT, Edge.BOTTOM),
    LEFT(Edge.LEFT, null), TOP(null, Edge.TOP), RIGHT(Edge.RIGHT, null), BOTTOM(null, Edge.BOTTOM),
    CENTER(null, null);

    public static final float MIN_CROP_LENGTH = 40f;

    private final Edge horizontal;
    private final Edge vertical;

    Handle(Edge horizontal, Edge vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /** Moves the grip to (x, y); a side grip reads only its own axis. */
    public void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        if (this == CENTER) {
            moveCenter(x, y, imageRect);
            return;
        }
        if (horizontal != null) {
            moveEdge(horizontal, x, imageRect, snapRadius);
        }
        if (vertical != null) {
            moveEdge(vertical, y, imageRect, snapRadius);
        }
    }

    /**
     * As above, then the other side follows so that width / height stays {@code targetAspectRatio}:
     * from the opposite edge for a corner, around the window's centre for a side.
     */
    public void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        if (this == CENTER) {
            moveCenter(x, y, imageRect);
            return;
        }
        if (horizontal != null) {
            moveEdge(horizontal, x, imageRect, snapRadius);
            float height = Edge.getWidth() / targetAspectRatio;
            float maxHeight = vertical == Edge.TOP ? Edge.BOTTOM.getCoordinate() - imageRect.top
                    : vertical == Edge.BOTTOM ? imageRect.bottom - Edge.TOP.getCoordinate() : imageRect.height();
            if (height > maxHeight) {
                height = maxHeight;
                float width = height * targetAspectRatio;
                horizontal.setCoordinate(horizontal == Edge.LEFT ? Edge.RIGHT.getCoordinate() - width
                        : Edge.LEFT.getCoordinate() + width);
            }
            if (vertical == Edge.TOP) {
                Edge.TOP.setCoordinate(Edge.BOTTOM.getCoordinate() - height);
            } else if (vertical == Edge.BOTTOM) {
                Edge.BOTTOM.setCoordinate(Edge.TOP.getCoordinate() + height);
            } else {
                center(Edge.TOP, Edge.BOTTOM, height, imageRect.top, imageRect.bottom);
            }
        } else {
            moveEdge(vertical, y, imageRect, snapRadius);
            float width = Edge.getHeight() * targetAspectRatio;
            if (width > imageRect.width()) {
                width = imageRect.width();
                float height = width / targetAspectRatio;
                vertical.setCoordinate(vertical == Edge.TOP ? Edge.BOTTOM.getCoordinate() - height
                        : Edge.TOP.getCoordinate() + height);
            }
            center(Edge.LEFT, Edge.RIGHT, width, imageRect.left, imageRect.right);
        }
    }

    private static void center(Edge low, Edge high, float length, float min, float max) {
        float mid = (low.getCoordinate() + high.getCoordinate()) / 2;
        mid = Math.max(min + length / 2, Math.min(max - length / 2, mid));
        low.setCoordinate(mid - length / 2);
        high.setCoordinate(mid + length / 2);
    }

    private static void moveEdge(Edge edge, float position, Rect r, float snapRadius) {
        switch (edge) {
            case LEFT:
                position = Math.max(r.left, Math.min(position, Edge.RIGHT.getCoordinate() - MIN_CROP_LENGTH));
                position = position - r.left < snapRadius ? r.left : position;
                break;
            case RIGHT:
                position = Math.min(r.right, Math.max(position, Edge.LEFT.getCoordinate() + MIN_CROP_LENGTH));
                position = r.right - position < snapRadius ? r.right : position;
                break;
            case TOP:
                position = Math.max(r.top, Math.min(position, Edge.BOTTOM.getCoordinate() - MIN_CROP_LENGTH));
                position = position - r.top < snapRadius ? r.top : position;
                break;
            default:
                position = Math.min(r.bottom, Math.max(position, Edge.TOP.getCoordinate() + MIN_CROP_LENGTH));
                position = r.bottom - position < snapRadius ? r.bottom : position;
                break;
        }
        edge.setCoordinate(position);
    }

    /** Puts the window's centre at (x, y), as far as the window stays inside the picture. */
    private static void moveCenter(float x, float y, Rect r) {
        float width = Edge.getWidth();
        float height = Edge.getHeight();
        x = Math.max(r.left + width / 2, Math.min(r.right - width / 2, x));
        y = Math.max(r.top + height / 2, Math.min(r.bottom - height / 2, y));
        Edge.LEFT.setCoordinate(x - width / 2);
        Edge.RIGHT.setCoordinate(x + width / 2);
        Edge.TOP.setCoordinate(y - height / 2);
        Edge.BOTTOM.setCoordinate(y + height / 2);
    }
}
