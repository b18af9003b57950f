/*
 * End-to-end tests of the cut editor. One goes from the home screen through a gallery pick into
 * EditorCutActivity and checks the saved image. The other opens the editor on a file directly and
 * drives its stamp engine. Native graphics mode lets PNGs really encode and decode, so pixels can
 * be read back. Background work is awaited by polling: idle() is called a bounded number of times
 * until a condition holds, so a hang ends in an assertion failure, not a stuck test.
 */
package com.cydelor.justshot.editor.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.cydelor.justshot.GalleryActivityExtension;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.melnetor.gallery.GalleryActivityTest;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.StyleChangeEvent;
import com.melnetor.gallery.version2.GalleryLayoutEx;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCutActivityTest {

    /**
     * The sleep gives worker threads time to post their results, then the main looper runs
     * whatever falls due within 50 ms.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void thePhotoPickedForTheHomeCutoutIsCutAndSavedOverABlankBackground() throws Exception {
        // A 400 x 400 solid red PNG in the cache is the only picture the gallery will find.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // rows is static and outlives a test, so it is emptied before adding the single row that
        // points at the PNG.
        GalleryActivityTest.DeviceMediaStore.rows.clear();
        GalleryActivityTest.DeviceMediaStore.rows.add(
                new Object[]{1L, picture.getPath(), "9", "DCIM", "image/png", 1000L});
        // The fake provider is registered under the "media" authority, so the gallery's queries
        // read these rows.
        Robolectric.setupContentProvider(GalleryActivityTest.DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeNavigator.INSTANCE.openTemplateAlbum(home, null);
        Intent open = shadowOf(home).getNextStartedActivity();
        GalleryActivityExtension gallery =
                Robolectric.buildActivity(GalleryActivityExtension.class, open).setup().visible().get();
        GalleryLayoutEx grid = null;
        // Up to 40 rounds; the grid is looked up again each round because its view and bucket may
        // appear only after loading.
        for (int i = 0; i < 40 && (grid == null || grid.getBucketInfo() == null
                || grid.getBucketInfo().photos == null || grid.getBucketInfo().photos.isEmpty()); i++) {
            idle();
            grid = (GalleryLayoutEx) ((ViewGroup) gallery.findViewById(com.cydelor.gallery.R.id.fm_gallerylayout)).getChildAt(0);
        }
        PhotoInfo photo = grid.getBucketInfo().photos.get(0);
        // A single-style event with the photo acts as the pick. The next intent is read from the
        // home activity's shadow because the cut screen is started through home.
        gallery.onPhotoEvent(new StyleChangeEvent(Style.SINGLE, photo));

        Intent cutIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorCutActivity.class.getName(), cutIntent.getComponent().getClassName());
        EditorCutActivity cut = Robolectric.buildActivity(EditorCutActivity.class, cutIntent).setup().visible().get();
        StampFontDisplayView display = cut.findViewById(R.id.cut_display);
        CutStampFontEngine engine = (CutStampFontEngine) display.getEngine();
        // Waits up to 100 rounds for the picked photo to become the first stamp layer.
        for (int i = 0; i < 100 && engine.getStampLayerCount() == 0; i++) {
            idle();
        }
        assertEquals(1, engine.getStampLayerCount());

        cut.findViewById(R.id.cut_bg_close).performClick();
        cut.findViewById(R.id.cut_save).performClick();

        assertTrue(cut.isFinishing());
        Intent result = shadowOf(cut).getResultIntent();
        // The result Uri is a file path, so the saved PNG is decoded straight from it.
        Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
        assertEquals(400, saved.getWidth());
        // The centre keeps the photo's red (red above 200, green below 60).
        assertTrue(Color.red(saved.getPixel(200, 200)) > 200 && Color.green(saved.getPixel(200, 200)) < 60);
        // The corner reads strongly green, unlike the all-red photo, so the photo's colour did not
        // reach the edge of the saved image.
        assertTrue(Color.green(saved.getPixel(5, 5)) > 200);
    }

    @Test
    public void settingTheStampIndexSelectsThatCutAndKeepsTheOthers() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stamps.png");
        Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Opens the editor directly on a file Uri, with no home or gallery step.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorCutActivity.class).setData(android.net.Uri.fromFile(picture));
        EditorCutActivity cut = Robolectric.buildActivity(EditorCutActivity.class, open).setup().visible().get();
        CutStampFontEngine engine = (CutStampFontEngine) ((StampFontDisplayView) cut.findViewById(R.id.cut_display)).getEngine();
        for (int i = 0; i < 100 && engine.getStampLayerCount() == 0; i++) {
            idle();
        }
        // Adds a second stamp beside the one loaded from the file.
        assertTrue(engine.applyStampBitmap(red));

        // Setting index 0 keeps both stamps and makes the first one current.
        engine.setStampIndex(0);
        assertEquals(2, engine.getStampLayerCount());
        assertSame(engine.getStampLayers().get(0), engine.getStampManager().getCurrentLayer());
        Object second = engine.getStampLayers().get(1);
        // Selecting index 1 makes that same object current without replacing it in the list.
        engine.selectStamp(1);
        assertSame(second, engine.getStampLayers().get(1));
        assertSame(second, engine.getStampManager().getCurrentLayer());
    }
}
