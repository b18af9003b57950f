/*
 * A Robolectric test that checks the remover panel of the editor fills a brushed area from the
 * pixels around it. It writes a white picture with a black square in the middle, opens the editor
 * on it, goes to the edit tab's remover and polls until the inpaint view exists and has a result
 * bitmap. It then brushes across the spot, confirms until the panel detaches, saves, and checks
 * that the spot came out white.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import com.cydelor.inpaint.SpliteInpaintView;
import com.cydelor.justshot.advanceedit.util.CameraStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sweetsnap.lite.snapchat.R;

/**
 * Native graphics mode gives real pixel data to Canvas drawing, PNG compression and getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRemoverTest {

    /**
     * Builds an event whose down time and event time are both now, dispatches it to the view, and
     * recycles it afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Searches the view tree depth first and returns the first SpliteInpaintView it meets, or null
     * if there is none.
     */
    private static SpliteInpaintView find(View view) {
        if (view instanceof SpliteInpaintView) {
            return (SpliteInpaintView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SpliteInpaintView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theRemoverFillsTheBrushedSpotFromItsSurroundings() throws Exception {
        // A white picture with a black spot 12 px wide in the middle.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // The square covers 94 to 106 on both axes, so it is 12 pixels wide and centred on (100,
        // 100).
        canvas.drawRect(94, 94, 106, 106, black);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("extra_switch_mode", 0).putExtra("from_type_key", 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView mainOptions = editor.findViewById(R.id.recyclerview_editmain_option);
        mainOptions.findViewHolderForAdapterPosition(1).itemView.performClick(); // edit tab
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subMenu = editor.findViewById(R.id.recyclerview_editmain_submenu_option);
        subMenu.findViewHolderForAdapterPosition(3).itemView.performClick(); // remover
        SpliteInpaintView brush = null;
        // Polls up to 100 times, 20 ms apart, because the remover view is built and given its
        // result bitmap by work that finishes after the click.
        for (int i = 0; i < 100 && (brush == null || brush.getResultBitmap() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            brush = find(editor.findViewById(R.id.editor_container));
        }
        assertNotNull(brush);

        // The stroke runs 10 view pixels across the centre of the view, which lies over the black
        // square.
        float x = brush.getWidth() / 2f;
        float y = brush.getHeight() / 2f;
        touch(brush, MotionEvent.ACTION_DOWN, x - 5, y);
        touch(brush, MotionEvent.ACTION_MOVE, x + 5, y);
        touch(brush, MotionEvent.ACTION_UP, x + 5, y);
        // The panel drops taps too close to the last one it took (its clock is shared by all tests).
        for (int i = 0; i < 60 && brush.isAttachedToWindow(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            editor.findViewById(R.id.editor_button_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The camera folder is emptied so that the one file this save writes is the first one
        // listed.
        File[] old = new File(CameraStorage.cameraDir).listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile(new File(CameraStorage.cameraDir).listFiles()[0].getPath());
        // The spot was black, with red at 0, so a red channel above 240 at its centre (100, 100)
        // and near its corner (96, 104) shows it was filled with white.
        assertTrue(Color.red(saved.getPixel(100, 100)) > 240);
        assertTrue(Color.red(saved.getPixel(96, 104)) > 240);
    }
}
