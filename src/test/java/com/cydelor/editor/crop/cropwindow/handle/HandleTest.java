/*
 * Resets the shared Edge coordinates to a 100..200 square before each test. Each test then calls
 * Handle.updateCropWindow against a 400x300 picture rect, with 6 as the last argument. Edge
 * constants are enum singletons that carry their coordinates between calls, so the @Before reset
 * keeps the tests independent. The fixed-ratio overload takes the aspect ratio 1f, and the free
 * overload takes no ratio.
 */
package com.cydelor.editor.crop.cropwindow.handle;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.cydelor.editor.crop.cropwindow.edge.Edge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandleTest {
    private final Rect picture = new Rect(0, 0, 400, 300);

    @Before
    public void window() {
        Edge.LEFT.setCoordinate(100);
        Edge.TOP.setCoordinate(100);
        Edge.RIGHT.setCoordinate(200);
        Edge.BOTTOM.setCoordinate(200);
    }

    @Test
    public void aCornerWithAFixedRatioMovesTheOtherSideFromTheOppositeCornerAndStopsAtThePicture() {
        // Dragging to x 250 makes the window 150 wide. With ratio 1 the bottom follows from the
        // fixed top: 100 + 150 = 250.
        Handle.BOTTOM_RIGHT.updateCropWindow(250, 0, 1f, picture, 6);
        assertEquals(250, Edge.RIGHT.getCoordinate(), 0.01);
        assertEquals(250, Edge.BOTTOM.getCoordinate(), 0.01);

        // A square as wide as the rest of the picture (300 px) would need 300 px below its top:
        // only 200 are there, so the square is 200 px.
        Handle.BOTTOM_RIGHT.updateCropWindow(400, 0, 1f, picture, 6);
        // The right edge ends at 100 + 200 = 300, not at the 400 the touch asked for.
        assertEquals(300, Edge.RIGHT.getCoordinate(), 0.01);
        assertEquals(300, Edge.BOTTOM.getCoordinate(), 0.01);
    }

    @Test
    public void aFreeSideSnapsToThePictureAndKeepsTheMinimumSize() {
        // x 4 is within 6 px of the picture's left edge at 0, and the edge lands exactly on 0.
        Handle.LEFT.updateCropWindow(4, 0, picture, 6);
        assertEquals(0, Edge.LEFT.getCoordinate(), 0.01);

        Handle.TOP.updateCropWindow(0, 190, picture, 6);
        // Moving the top to 190 would leave only 10 px above the bottom at 200, so it stops
        // MIN_CROP_LENGTH above the bottom.
        assertEquals(200 - Handle.MIN_CROP_LENGTH, Edge.TOP.getCoordinate(), 0.01);
    }
}
