/*
 * Opens the full EditorActivity on a solid red PNG, opens the filter panel, and picks or clears a
 * filter. It then confirms, saves, and reads the centre pixel of the newest file written to
 * CameraStorage.cameraDir. Each click is followed by idling the main looper so the posted UI work
 * finishes before the next step. Colour thresholds on that pixel show whether a filter changed the
 * picture or left it red.
 */
package com.cydelor.advanceditor.photoedit.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.ClickGuard;
import com.cydelor.justshot.advanceedit.EditorActivity;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import sweetsnap.lite.snapchat.R;

/**
 * Native graphics mode makes bitmap drawing and PNG encoding and decoding produce real pixels,
 * which the colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewFilterTest {

    /**
     * Writes a 40x20 red PNG to the cache folder and opens the editor on its file URI. Then it
     * taps the filter entry and gives the panel one second of main-looper time to appear.
     */
    private EditorActivity openFilterPanel() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).setData(Uri.fromFile(photo));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        RecyclerView mainOptions = editor.findViewById(R.id.recyclerview_editmain_option);
        mainOptions.findViewHolderForAdapterPosition(2).itemView.performClick(); // filter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    private int savedPixel(EditorActivity editor) {
        // The guard is called and one second of looper time passes before the confirm and save
        // clicks are made.
        ClickGuard.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.editor_button_confirm).performClick();
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest file is chosen by modification time, so files saved by earlier runs are
        // skipped. listFiles returns null if the folder is missing, and Collections.max throws on
        // an empty list, so either case fails the test.
        File[] saved = new File(CameraStorage.cameraDir).listFiles();
        File newest = Collections.max(Arrays.asList(saved), Comparator.comparingLong(File::lastModified));
        // (20,10) is the centre of the 40x20 picture.
        return BitmapFactory.decodeFile(newest.getPath()).getPixel(20, 10);
    }

    @Test
    public void aFilterChosenInTheFilterPanelIsAppliedToThePicture() throws Exception {
        EditorActivity editor = openFilterPanel();
        RecyclerView filters = editor.findViewById(R.id.rv_item);
        // Position 0 of the filter list is not used; the first filter is at position 1.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // purity: grey at 70%
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int pixel = savedPixel(editor);
        // The source pixel is pure red (255,0,0). A red below 160 and a green above 30 show the
        // filter moved it toward grey.
        assertTrue(Color.red(pixel) < 160);
        assertTrue(Color.green(pixel) > 30);
    }

    @Test
    public void theClearTabTakesTheChosenFilterOff() throws Exception {
        EditorActivity editor = openFilterPanel();
        RecyclerView filters = editor.findViewById(R.id.rv_item);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView tabs = editor.findViewById(R.id.rv_tab);
        // Tab 0 is the clear tab, and tapping it takes off the filter chosen before.
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int pixel = savedPixel(editor);
        // Red stays above 240 and green below 20, which is still close to the original pure red.
        assertTrue(Color.red(pixel) > 240);
        assertTrue(Color.green(pixel) < 20);
    }
}
