/*
 * Exercises the editor's crop and body panels on pictures drawn in code, using real touch events,
 * then saves through the save button and measures the written file. open writes the picture to
 * panel.png and starts the editor, while clickSubMenu, touch, secondFinger and find drive the
 * views. save empties the camera directory first, so the only file left afterwards is the new one.
 * The crop test checks the output size after a corner drag. The two body tests check how far a
 * black square grows, the second after a two-finger touch.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.photoedit.body.ScaleEffectView;
import com.cydelor.advanceditor.photoedit.course.SexyCourseActivity;
import com.cydelor.advanceditor.photoedit.view.NewCropOverlayView;
import com.cydelor.editor.crop.cropwindow.edge.Edge;
import com.cydelor.justshot.advanceedit.util.CameraStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCropAndBodyPanelsTest {

    /** Opens the editor on this picture as the home screen's edit path does (portrait tab first). */
    private static EditorActivity open(Bitmap picture) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "panel.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("extra_switch_mode", 0).putExtra("from_type_key", 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Idled after setup so that work posted during creation is done before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void clickSubMenu(EditorActivity editor, int position) {
        RecyclerView subMenu = editor.findViewById(R.id.recyclerview_editmain_submenu_option);
        // A RecyclerView only holds view holders for positions on screen, so
        // findViewHolderForAdapterPosition would return null for an item off screen. The scroll
        // and the idle lay the item out first.
        subMenu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        subMenu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles again so that whatever the click posted has run when the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent objects come from a pool, so each one is recycled after dispatch.
        event.recycle();
    }

    /** A second finger goes down or up 40 px right of the first, which stays at x, y. */
    private static void secondFinger(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids 0 and 1 are placed at x and x + 40 on the same y; for example, x = 50 gives
        // 50 and 90.
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = x + 40 * i;
            at[i].y = y;
        }
        // The action carries pointer index 1, marking the second pointer as the one going down or
        // up. The remaining arguments are pointer count 2, meta and button state 0, precision 1
        // and 1, and device, edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first search for the first instance of type, starting with the view itself; it returns
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves through the editor's save button and reads the written picture back. */
    private static Bitmap save(EditorActivity editor) {
        // listFiles returns null when the directory does not exist, and the loop treats that as
        // empty.
        File[] old = new File(CameraStorage.cameraDir).listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the clear, the just-saved picture is the only file in the directory, so index 0 is
        // that file.
        return BitmapFactory.decodeFile(new File(CameraStorage.cameraDir).listFiles()[0].getPath());
    }

    @Test
    public void theCropPanelKeepsThePartInsideTheWindowThatWasDragged() throws Exception {
        EditorActivity editor = open(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        RecyclerView mainOptions = editor.findViewById(R.id.recyclerview_editmain_option);
        mainOptions.findViewHolderForAdapterPosition(1).itemView.performClick(); // edit tab
        clickSubMenu(editor, 0); // crop

        // The window starts 10% in from each side; its top-left corner is dragged past the picture's.
        NewCropOverlayView overlay = find(editor.findViewById(R.id.editor_container), NewCropOverlayView.class);
        // Edge values are enum constants, so these read the shared coordinates left by the crop
        // window's layout.
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        touch(overlay, MotionEvent.ACTION_DOWN, left, top);
        touch(overlay, MotionEvent.ACTION_MOVE, left - 100, top - 100);
        touch(overlay, MotionEvent.ACTION_UP, left - 100, top - 100);
        editor.findViewById(R.id.editor_button_confirm).performClick();

        Bitmap cropped = save(editor);
        // On a 400 x 200 picture, a 10% inset gives a 320 x 160 window, 40 and 20 px in from each
        // side. The dragged corner stops at the picture's corner and adds back 40 and 20, which
        // makes 360 x 180.
        assertEquals(360, cropped.getWidth());
        assertEquals(180, cropped.getHeight());
    }

    @Test
    public void theBodyPanelSwellsTheTouchedPartAsFarAsTheSliderSays() throws Exception {
        // A white picture with a black square 24 px wide in the middle.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(88, 88, 112, 112, black);
        EditorActivity editor = open(picture);
        clickSubMenu(editor, 4); // body
        // Entering the body panel starts SexyCourseActivity, and a second of looper time lets that
        // start happen before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(SexyCourseActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        ScaleEffectView picked = find(editor.findViewById(R.id.editor_container), ScaleEffectView.class);
        // A tap at the middle of the view picks the spot to reshape, which lies over the black
        // square.
        touch(picked, MotionEvent.ACTION_DOWN, picked.getWidth() / 2f, picked.getHeight() / 2f);
        touch(picked, MotionEvent.ACTION_UP, picked.getWidth() / 2f, picked.getHeight() / 2f);
        View slider = editor.findViewById(R.id.editor_seekbar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        // The slider is pressed at its middle and dragged to its last pixel, which sets it as far
        // as it goes.
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        editor.findViewById(R.id.editor_button_confirm).performClick();

        Bitmap reshaped = save(editor);
        assertEquals(200, reshaped.getWidth());
        // 15 px right of the centre was white; the swollen square now reaches it.
        assertEquals(Color.BLACK, reshaped.getPixel(115, 100));
        // At 160, 48 px past the square's right edge at 112, the picture must still be white, so
        // the swelling has a limit.
        assertEquals(Color.WHITE, reshaped.getPixel(160, 100));
    }

    @Test
    public void theBodyPanelStillReshapesAfterATwoFingerTouch() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(picture).drawRect(88, 88, 112, 112, black);
        EditorActivity editor = open(picture);
        clickSubMenu(editor, 4); // body
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        ScaleEffectView picked = find(editor.findViewById(R.id.editor_container), ScaleEffectView.class);
        float x = picked.getWidth() / 2f;
        float y = picked.getHeight() / 2f;
        // Two fingers in the top-left corner first, then a touch in the middle.
        touch(picked, MotionEvent.ACTION_DOWN, x / 4, y / 4);
        // The second pointer goes down and up while the first is still held, and then the first
        // lifts, completing a two-finger gesture in the corner away from the square.
        secondFinger(picked, MotionEvent.ACTION_POINTER_DOWN, x / 4, y / 4);
        secondFinger(picked, MotionEvent.ACTION_POINTER_UP, x / 4, y / 4);
        touch(picked, MotionEvent.ACTION_UP, x / 4, y / 4);
        // A plain tap at the centre after that gesture must still pick the spot to reshape.
        touch(picked, MotionEvent.ACTION_DOWN, x, y);
        touch(picked, MotionEvent.ACTION_UP, x, y);
        View slider = editor.findViewById(R.id.editor_seekbar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        editor.findViewById(R.id.editor_button_confirm).performClick();

        // Same check as the single-touch test: pixel 115, 3 px past the square's right edge at
        // 112, must now be black.
        assertEquals(Color.BLACK, save(editor).getPixel(115, 100));
    }
}
