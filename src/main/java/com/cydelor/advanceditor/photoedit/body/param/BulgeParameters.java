package com.cydelor.advanceditor.photoedit.body.param;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** The bulge steps of a reshape, applied in order: each swells (strength above 0) or shrinks a round area. */
public class BulgeParameters {

    public static class BulgePoint {
        /** Centre, as a share (0..1) of the picture's width and height. */
        public PointF center = new PointF();
        /** Radius in pixels of the picture as fitted into the view, unzoomed. */
        public float radius;
        public float strength;
    }

    private final List<BulgePoint> points = new ArrayList<>();

    public List<BulgePoint> getPoints() {
        return points;
    }

    public void addPoint(BulgePoint point) {
        points.add(point);
    }

    /** Replaces the newest step (adds it when there is none). */
    public void updateLastPoint(BulgePoint point) {
        if (points.isEmpty()) {
            points.add(point);
        } else {
            points.set(points.size() - 1, point);
        }
    }
}
