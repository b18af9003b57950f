/*
 * Exercises FaceSegmentView's hand cutout on a 100x100 view hosted by HomeActivity and showing an
 * all-red picture. Each cutout test turns the option on, resets the cutout, enables daubing and
 * draws once. It then calls setMode(false), after which strokes sent through dispatchTouchEvent
 * cut the result. The alpha of the result bitmap shows whether a pixel was cut. The tests cover
 * undo after a stroke, undo after a repeated resetCutout, a stroke after a later resetCutout, and
 * a stroke lifted outside the view surviving undo and redo. The last test checks that a bokeh
 * result leaves the mask opaque.
 */
package com.cydelor.facesegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.justshot.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Cutting out by hand: the eraser takes a stripe out of the result, undo puts it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSegmentViewTest {

    /**
     * Sends one single-pointer event stamped with the current uptime, then recycles it.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A 100x100 view on the home screen, showing an all-red picture. */
    private static FaceSegmentView viewWithRedPicture() {
        // setup() brings HomeActivity up to resumed, giving the view a fully created host.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FaceSegmentView view = new FaceSegmentView(home);
        // A 100x100 picture in an exactly 100x100 view lets the tests treat touch points as
        // picture pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        view.setImage(picture);
        return view;
    }

    @Test
    public void eraserStrokeCutsThePictureAndUndoRestoresIt() {
        FaceSegmentView view = viewWithRedPicture();
        view.setOptionMode(true);
        view.resetCutout();
        view.setDaubEnable(true);
        // The view is drawn once into an off-screen canvas before any stroke or result is read.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        Bitmap whole = view.getResultBitmap();
        // Before any stroke, the result is fully opaque at the centre.
        assertEquals(255, Color.alpha(whole.getPixel(50, 50)));

        view.setMode(false);
        view.setPaintWidth(20);
        // A 20 px brush along y 50 covers roughly rows 40 to 60, so (50, 50) is cut and (50, 10)
        // is not.
        touch(view, MotionEvent.ACTION_DOWN, 5, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 95, 50);
        touch(view, MotionEvent.ACTION_UP, 95, 50);

        Bitmap cut = view.getResultBitmap();
        assertEquals(0, Color.alpha(cut.getPixel(50, 50)));
        // Away from the stroke, the pixel keeps its full red.
        assertEquals(Color.RED, cut.getPixel(50, 10));
        assertTrue(view.hasHistory(1));

        // Undo must make the centre opaque again.
        view.undo();
        assertEquals(255, Color.alpha(view.getResultBitmap().getPixel(50, 50)));
    }

    @Test
    public void undoAfterASecondCutoutStillRestoresTheStroke() {
        FaceSegmentView view = viewWithRedPicture();
        view.setOptionMode(true);
        view.resetCutout();
        // resetCutout runs twice here, and undo must still restore the state from before the
        // stroke.
        view.resetCutout();
        view.setDaubEnable(true);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        view.setMode(false);
        view.setPaintWidth(20);
        touch(view, MotionEvent.ACTION_DOWN, 5, 50);
        // A single move straight across, unlike the two-step stroke in the first test.
        touch(view, MotionEvent.ACTION_MOVE, 95, 50);
        touch(view, MotionEvent.ACTION_UP, 95, 50);
        assertEquals(0, Color.alpha(view.getResultBitmap().getPixel(50, 50)));

        view.undo();
        assertEquals(255, Color.alpha(view.getResultBitmap().getPixel(50, 50)));
    }

    @Test
    public void aStrokeAfterResetCutoutCutsTheFreshMask() {
        FaceSegmentView view = viewWithRedPicture();
        view.setOptionMode(true);
        view.resetCutout();
        view.setDaubEnable(true);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.setMode(false);
        view.setPaintWidth(20);
        touch(view, MotionEvent.ACTION_DOWN, 5, 50);
        touch(view, MotionEvent.ACTION_MOVE, 95, 50);
        touch(view, MotionEvent.ACTION_UP, 95, 50);

        // A second reset after the first stroke. The stroke at y 20 must still cut the mask this
        // reset produces.
        view.resetCutout();
        touch(view, MotionEvent.ACTION_DOWN, 5, 20);
        touch(view, MotionEvent.ACTION_MOVE, 95, 20);
        touch(view, MotionEvent.ACTION_UP, 95, 20);
        assertEquals(0, Color.alpha(view.getResultBitmap().getPixel(50, 20)));
    }

    @Test
    public void aStrokeLiftedOutsideThePictureSurvivesUndoAndRedo() {
        FaceSegmentView view = viewWithRedPicture();
        view.setOptionMode(true);
        view.resetCutout();
        view.setDaubEnable(true);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.setMode(false);
        view.setPaintWidth(20);
        touch(view, MotionEvent.ACTION_DOWN, 5, 50);
        touch(view, MotionEvent.ACTION_MOVE, 95, 50);
        // The up event at x 150 lands outside the 100-wide view.
        touch(view, MotionEvent.ACTION_UP, 150, 50);

        view.undo();
        view.redo();
        // After undo and redo, the stroke's cut at the centre is back.
        assertEquals(0, Color.alpha(view.getResultBitmap().getPixel(50, 50)));
    }

    @Test
    public void aBokehResultLeavesTheMaskAsItWas() {
        FaceSegmentView view = viewWithRedPicture();
        view.resetCutout();
        view.setOptionMode(false);
        // With the option off, applyBokehRadius(0) must return true.
        assertTrue(view.applyBokehRadius(0));

        // A radius of 0 leaves the picture's red unchanged, and the mask stays opaque at the
        // centre.
        assertEquals(Color.RED, view.getResultBitmap().getPixel(50, 50));
        assertEquals(255, Color.alpha(view.getMaskImage().getPixel(50, 50)));
    }
}
