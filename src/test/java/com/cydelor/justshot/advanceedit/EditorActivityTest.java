/*
 * Drives EditorActivity along three paths. In the first, a photo is picked from home through the
 * gallery, turned right, mirrored and saved. In the second, no photo is given and the editor
 * closes. In the third, a rotate is cancelled and then back is pressed. The first test draws a 40
 * x 20 picture, left half red and right half blue, so the orientation can be read from colours
 * both on screen and in the saved file.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.advanceedit.util.CameraStorage;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.melnetor.gallery.GalleryConfigCache;
import com.melnetor.gallery.data.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoPickedFromHomeIsTurnedAndFlippedInTheEditorAndSaved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File photo = new File(home.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The canvas is clipped to the left 20 x 20 square, so drawColor below paints only that
        // half.
        Canvas left = new Canvas(picture);
        left.clipRect(0, 0, 20, 20);
        left.drawColor(Color.RED); // the left half is red
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The home screen's edit path opens the gallery; the gallery hands the chosen photo back.
        HomeNavigator.INSTANCE.pickPhotoForEditor(home, 1, null);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // Calls the intent factory the gallery uses for a chosen photo. Its config is looked up by
        // the uniquekey extra on the gallery intent, with 0 if that extra is absent.
        GalleryConfigCache.getConfig(gallery.getLongExtra("uniquekey", 0)).intentFactory.create(new PhotoInfo(photo.getPath()));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        RecyclerView mainOptions = editor.findViewById(R.id.recyclerview_editmain_option);
        mainOptions.findViewHolderForAdapterPosition(1).itemView.performClick(); // edit tab
        RecyclerView subMenu = editor.findViewById(R.id.recyclerview_editmain_submenu_option);
        // Idles the main looper so the sub menu has bound its items before position 1 is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        subMenu.findViewHolderForAdapterPosition(1).itemView.performClick(); // rotate
        editor.findViewById(R.id.btn_rotate_right).performClick();
        // Each rotate and mirror step gets a second of looper time before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btn_rotate_mirrorx).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Turned right, the red half is on top; mirrored left-right it stays there.
        View root = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/editor-rotate-flip.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Integer> down = new ArrayList<>(); // the picture's colours down the middle of the screen
        for (int y = 0; y < screen.getHeight(); y++) {
            int c = screen.getPixel(screen.getWidth() / 2, y);
            // Keeps only red and blue pixels, and only where the colour changes, so runs collapse.
            // A red run followed by a blue run gives [RED, BLUE].
            if ((c == Color.RED || c == Color.BLUE) && (down.isEmpty() || down.get(down.size() - 1) != c)) {
                down.add(c);
            }
        }
        assertEquals(List.of(Color.RED, Color.BLUE), down);
        editor.findViewById(R.id.editor_button_confirm).performClick();
        File dir = new File(CameraStorage.cameraDir);
        // The saved file is found by comparing the camera directory's listing before and after the
        // save.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : List.of();
        editor.findViewById(R.id.editor_button_save).performClick();
        // Runs the work the save posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("INTENT_PARAM_PHOTO_SAVED", false));
        List<String> saved = new ArrayList<>(Arrays.asList(dir.list()));
        saved.removeAll(before);
        // Exactly one new file must appear.
        assertEquals(1, saved.size());
        Bitmap written = BitmapFactory.decodeFile(new File(dir, saved.get(0)).getPath());
        // Turned right, the 40 x 20 picture becomes 20 wide and 40 tall.
        assertEquals(20, written.getWidth());
        assertEquals(40, written.getHeight());
        // (10, 5) lies in the top half and (10, 35) in the bottom half of the 20 x 40 picture.
        // Each check asks only for one channel above 200, not an exact colour.
        assertTrue(Color.red(written.getPixel(10, 5)) > 200); // red on top, as shown
        assertTrue(Color.blue(written.getPixel(10, 35)) > 200);
    }

    @Test
    public void withoutAPhotoTheEditorCloses() {
        // Built with no intent, the editor must finish during setup.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aCancelledPanelLeavesThePictureAndBackLeavesWithoutAResult() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("extra_switch_mode", 3);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subMenu = editor.findViewById(R.id.recyclerview_editmain_submenu_option);
        subMenu.findViewHolderForAdapterPosition(1).itemView.performClick(); // rotate
        editor.findViewById(R.id.btn_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.editor_button_cancel).performClick();
        // After cancel the rotate button can no longer be found, and the previous button must stay
        // hidden.
        assertNull(editor.findViewById(R.id.btn_rotate_right));
        assertEquals(View.GONE, editor.findViewById(R.id.editor_button_previous).getVisibility());

        editor.findViewById(R.id.editor_button_back).performClick();
        assertTrue(editor.isFinishing());
        // RESULT_CANCELED is the default result of an activity that never sets one, so back must
        // leave the result unset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
