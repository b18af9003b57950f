/*
 * Lays out a CropImageView at 1000x800 with a blank bitmap and reads the crop window back through
 * getTransformRectF, in bitmap pixels. With no margin and a fixed 1:1 ratio, a 400x200 picture
 * gets a 200x200 window centred across its width. Drags sent to the overlay check three things:
 * moving stops at the picture's edge, pulling a corner keeps the window square, and with moving
 * disabled the window does not move.
 */
package com.cydelor.editor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.crop.cropwindow.CropOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sweetsnap.lite.snapchat.R;

/** The crop window of the template crop screen, read back in the picture's own pixels. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /**
     * Exact measure specs and layout give the view a known size, so the tests can work out where
     * bitmap pixels appear on screen.
     */
    private CropImageView laidOut(int bitmapW, int bitmapH) {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 800);
        return view;
    }

    /**
     * The down, move and up events share one down time, so the view handles them as a single
     * gesture.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void squareWindowSitsInTheMiddleOfALandscapePicture() {
        CropImageView view = laidOut(400, 200);
        view.setCropRectFMarginPercent(0f);
        view.setFixedAspectRatio(true);
        // A 10:10 ratio gives the same square window as the 1:1 ratio in the next test.
        view.setAspectRatio(10, 10);
        assertNotNull(view.findViewById(R.id.CropOverlayView));
        RectF r = view.getTransformRectF();
        // The window is as tall as the picture, 200 px, so in a 400-wide picture it spans x 100 to
        // 300. The 1 px tolerance allows for float rounding.
        assertEquals(100f, r.left, 1f);
        assertEquals(0f, r.top, 1f);
        assertEquals(300f, r.right, 1f);
        assertEquals(200f, r.bottom, 1f);
    }

    @Test
    public void draggingStopsAtThePictureAndKeepsAFixedRatio() {
        CropImageView view = laidOut(400, 200);
        view.setCropRectFMarginPercent(0f);
        view.setFixedAspectRatio(true);
        view.setAspectRatio(1, 1);
        CropOverlayView overlay = view.findViewById(R.id.CropOverlayView);
        // 1000x800 less 16 px padding: the picture shows at 2.42x, 968 x 484 px, from y 158.
        drag(overlay, 500, 400, 5000, 400);
        RectF moved = view.getTransformRectF();
        assertEquals(400f, moved.right, 1f);
        assertEquals(200f, moved.width(), 1f);

        // The right-bottom corner pulled up-left: the window shrinks and stays square.
        float scale = 968f / 400f;
        // These give the screen position of bitmap point (400, 200), the window's right-bottom
        // corner after the move: 16 + 968 = 984 and 158 + 484 = 642.
        float cornerX = 16 + 400 * scale;
        float cornerY = 158 + 200 * scale;
        // The pull is 100 bitmap px left and 20 up. The window ends 100 px wide and square, so the
        // horizontal change sets the size and the height follows. The opposite corner stays put,
        // leaving the left edge at 200.
        drag(overlay, cornerX, cornerY, cornerX - 100 * scale, cornerY - 20 * scale);
        RectF shrunk = view.getTransformRectF();
        assertEquals(100f, shrunk.width(), 1f);
        assertEquals(shrunk.width(), shrunk.height(), 1f);
        assertEquals(200f, shrunk.left, 1f);

        // The drag starts at about bitmap (250, 59), inside the shrunk window. With moving
        // disabled, the window must not change.
        view.setEnableMoveCropRect(false);
        drag(overlay, cornerX - 150 * scale, 300, 0, 300);
        // RectF equality is exact, so any change at all fails the test.
        assertEquals(shrunk, view.getTransformRectF());
    }
}
