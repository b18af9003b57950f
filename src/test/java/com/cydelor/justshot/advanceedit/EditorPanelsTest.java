/*
 * Robolectric tests that open the editor on a generated PNG, drive its option lists into the magic
 * (particle), makeup and one-key beauty panels, confirm, save, and then read pixels back from the
 * written file to check that the effect was kept or dropped. Each test follows the same order:
 * openEditor builds the activity, tap opens a panel, the test acts on the panel, the confirm
 * button applies the edit, and savedFiles empties the camera folder before saving so the one new
 * file can be found. ShadowFaceDetector makes face detection report one centred face, and waitFor
 * polls while background work posts its results to the main looper.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceCounter;
import com.cydelor.advanceditor.photoedit.particle.ParticleInfoLoader;
import com.cydelor.justshot.advanceedit.util.CameraStorage;
import com.cydelor.justshot.subscribe.SubscribeActivity;
import com.cydelor.network.UrlUtils;
import com.melnetor.gallery.GalleryActivityTest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixel data, which
 * every pixel assertion here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {

    /**
     * Creates the parent folders first, because the particle scene folder may not exist yet, then
     * fills an ARGB_8888 bitmap with one colour and writes it as a PNG, so the pixels are stored
     * exactly.
     */
    private static void writePng(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the editor on a photo as the home screen's pick does. */
    private static EditorActivity openEditor(int color) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "panel-photo.png");
        writePng(photo, 64, 64, color);
        // The photo goes in as a file Uri in the intent's data, together with the two integer
        // extras the editor is opened with.
        Intent open = new Intent(app, EditorActivity.class).setData(Uri.fromFile(photo))
                .putExtra("extra_switch_mode", 0).putExtra("from_type_key", 1);
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs whatever the editor posted while it was loading.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * A RecyclerView only has view holders for rows it has laid out. The list is therefore
     * scrolled, measured at an exact 4000 by 200 and laid out before the row is looked up, and
     * without this findViewHolderForAdapterPosition returns null.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Moving the clock on by a minute runs any delayed work the click posted before the next
        // step begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static List<String> savedFiles(EditorActivity editor) {
        // Earlier saves may carry the same name (the test clock restarts), so the folder starts empty.
        File[] earlier = new File(CameraStorage.cameraDir).listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        // The names that come back are those written by this save alone, because the folder was
        // emptied just before.
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.asList(new File(CameraStorage.cameraDir).list());
    }

    /** Opens the magic panel with one held effect of red stars and paints a stroke. */
    private static EditorActivity paintStars() throws Exception {
        // Writes a particle scene called "stars", made of an 8 by 8 red image and a config.json
        // that points at it, under the app's particle root, so the magic panel has one effect to
        // hold.
        File scene = new File(ParticleInfoLoader.particleRoot(RuntimeEnvironment.getApplication()), "stars/Scene");
        writePng(new File(scene, "star.png"), 8, 8, Color.RED);
        Files.write(new File(scene, "config.json").toPath(),
                "{\"particleAttribute\":[{\"imageName\":\"star.png\"}]}".getBytes(StandardCharsets.UTF_8));
        // The photo is blue, so any pixel with a high red channel in the saved file comes from the
        // particles.
        EditorActivity editor = openEditor(Color.BLUE);

        tap(editor.findViewById(R.id.recyclerview_editmain_option), 6); // magic
        stroke(editor);
        return editor;
    }

    /** A finger's stroke across the magic panel's picture. */
    private static void stroke(EditorActivity editor) {
        // All three events share the same down and event time. Because each one passes the same
        // number for x and y, the finger goes down at (5, 5), moves to (150, 150) and lifts there.
        View surface = editor.findViewById(R.id.gl_surface_view);
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], move[1], 0));
        }
    }

    /**
     * Confirms the panel so its painting is applied, saves, and asserts that exactly one file was
     * written. It then counts the pixels whose red channel is above 128, out of at most 4096 for
     * the 64 by 64 photo.
     */
    private static int redPixelsOfSavedPicture(EditorActivity editor) {
        editor.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> saved = savedFiles(editor);
        assertEquals(1, saved.size());
        Bitmap written = BitmapFactory.decodeFile(new File(CameraStorage.cameraDir, saved.get(0)).getPath());
        int red = 0;
        for (int x = 0; x < written.getWidth(); x++) {
            for (int y = 0; y < written.getHeight(); y++) {
                if (Color.red(written.getPixel(x, y)) > 128) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void theMagicPanelPaintsTheHeldParticleEffectAlongTheFingerAndKeepsIt() throws Exception {
        EditorActivity editor = paintStars();
        int red = redPixelsOfSavedPicture(editor);
        // More than 10 red pixels shows that the stroke left particles in the picture, beyond a
        // stray pixel or two.
        assertTrue("particles painted: " + red, red > 10);
    }

    @Test
    public void onAFreshInstallTheMagicPanelListsTheBundledAndTheServersEffectsAndPaintsOne() throws Exception {
        MockWebServer server = new MockWebServer();
        // The data field is a JSON string that itself holds the array, which is why its quotes are
        // escaped twice.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"[{\\\"name\\\":\\\"snow\\\"}]\"}"));
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        // Clearing the tag makes the panel behave as on a fresh install, with no particle folder
        // set.
        com.cydelor.justshot.AppPreferences.countryTag = null; // no particle folder yet (other tests set one)
        try {
            EditorActivity editor = openEditor(Color.BLUE);
            tap(editor.findViewById(R.id.recyclerview_editmain_option), 6); // magic
            RecyclerView effects = editor.findViewById(R.id.particle_recyclerview);
            // waitFor gives up without failing after its tries run out, so a list that never
            // reaches two items is caught by the assertions that follow.
            waitFor(() -> effects.getAdapter().getItemCount() == 2);
            // takeRequest returns the first request the server received, which must be the effect
            // list's path under the mock base URL.
            assertEquals("/shop/particle/list", server.takeRequest().getPath());
            tap(effects, 0);
            assertEquals("sparkle", ((TextView) effects.findViewHolderForAdapterPosition(0).itemView).getText().toString());
            assertEquals("snow", ((TextView) effects.findViewHolderForAdapterPosition(1).itemView).getText().toString());
            stroke(editor);
            GalleryActivityTest.picture(editor, "magic-panel");
            // Yellow carries a full red channel, so the bundled sparkle's pixels pass the red >
            // 128 test.
            int painted = redPixelsOfSavedPicture(editor); // the bundled sparkle is yellow
            assertTrue("particles painted: " + painted, painted > 10);
        } finally {
            // Putting the default base URL back and stopping the server keeps later tests off this
            // mock server, even when an assertion fails.
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            server.shutdown();
        }
    }

    @Test
    public void aStrokeSteppedBackIsNotKept() throws Exception {
        EditorActivity editor = paintStars();
        ImageView undo = editor.findViewById(R.id.particle_previous_iv);
        ImageView redo = editor.findViewById(R.id.particle_next_iv);
        // A step that can be taken shows its pressed (white) picture.
        assertEquals(R.drawable.adedit_editor_previous_press, shadowOf(undo.getDrawable()).getCreatedFromResId());
        undo.performClick();
        // After one undo, redo becomes available and shows its pressed image, while undo falls
        // back to its normal image because no earlier step is left.
        assertEquals(R.drawable.adedit_editor_next_press, shadowOf(redo.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.adedit_editor_previous_normal, shadowOf(undo.getDrawable()).getCreatedFromResId());
        // Zero red pixels shows that the undone stroke was left out of the saved picture.
        assertEquals(0, redPixelsOfSavedPicture(editor));
    }

    /** The system face detector, which has no native library here: it finds one face in the middle of a picture. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * Robolectric fills in the FaceDetector instance this shadow belongs to, which the nested
         * Face constructor needs as its outer object.
         */
        @RealObject
        private FaceDetector real;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Face is an inner class of FaceDetector, so it is built through reflection with the
            // detector as its enclosing instance.
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(face, "mConfidence", 0.9f);
            // On the 64 by 64 test photo the midpoint comes out at (32, 32) and the eye distance
            // at 64 / 4 = 16. Only faces[0] is filled, so the caller must pass an array of length
            // 1 or more.
            ReflectionHelpers.setField(face, "mMidPointX", bitmap.getWidth() / 2f);
            ReflectionHelpers.setField(face, "mMidPointY", bitmap.getHeight() / 2f);
            ReflectionHelpers.setField(face, "mEyesDist", bitmap.getWidth() / 4f);
            faces[0] = face;
            return 1;
        }
    }

    /**
     * Tries at most 200 times, sleeping 20 ms each time so that background threads can progress,
     * then idles the main looper so their posted results reach the views. It returns early once
     * done is true, and simply returns when time runs out.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static EditorActivity openMakeup() throws Exception {
        // Light grey has equal red and blue, so a red minus blue gap in the output can only come
        // from makeup.
        EditorActivity editor = openEditor(Color.LTGRAY);
        // Position 0 of the main list opens portrait, and position 3 of its submenu opens makeup.
        tap(editor.findViewById(R.id.recyclerview_editmain_option), 0); // portrait
        tap(editor.findViewById(R.id.recyclerview_editmain_submenu_option), 3); // makeup
        return editor;
    }

    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void theMakeupPanelPutsItsFirstStyleOnTheFaceAndKeepsIt() throws Exception {
        EditorActivity editor = openMakeup();
        ImageView display = editor.findViewById(R.id.iv_display);
        Bitmap shown = ((BitmapDrawable) display.getDrawable()).getBitmap();
        // The panel puts a new Bitmap on the display when it has drawn the style, so the test
        // waits until the drawable's bitmap is no longer the one first shown.
        waitFor(() -> ((BitmapDrawable) display.getDrawable()).getBitmap() != shown);
        editor.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> saved = savedFiles(editor);
        Bitmap written = BitmapFactory.decodeFile(new File(CameraStorage.cameraDir, saved.get(0)).getPath());
        // The shadow puts the eyes at (32, 32) with a distance of 16, so the lips are checked at
        // (32, 49), just under one eye distance lower down.
        int c = written.getPixel(32, 32 + 17); // the lips: one eye distance (16) below the eyes
        assertTrue("lips " + Integer.toHexString(c), Color.red(c) - Color.blue(c) > 40);
        c = written.getPixel(2, 2);
        // A corner pixel far from the face must stay grey, with red and blue within 10 of each
        // other.
        assertTrue("away from the face " + Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) < 10);
    }

    @Test
    public void withoutAFaceTheMakeupPanelSaysSoAndCloses() throws Exception {
        EditorActivity editor = openMakeup();
        // This test installs no face detector shadow. The panel reports that it found no face and
        // is removed, which the test sees as iv_display disappearing from the view tree.
        waitFor(() -> editor.findViewById(R.id.iv_display) == null);
        assertNull(editor.findViewById(R.id.iv_display));
        assertEquals(editor.getString(R.string.adedit_no_face_found), ShadowToast.getTextOfLatestToast());
    }

    private static EditorActivity openOneKeyBeauty() throws Exception {
        EditorActivity editor = openEditor(Color.LTGRAY);
        tap(editor.findViewById(R.id.recyclerview_editmain_option), 0); // portrait
        tap(editor.findViewById(R.id.recyclerview_editmain_submenu_option), 0); // one-key beauty
        // The bottom bar is only enabled once the makeup has been applied, so waiting on it means
        // the first template is on.
        View strength = editor.findViewById(R.id.editor_bottom_bar); // enabled once the makeup is on
        waitFor(strength::isEnabled);
        return editor;
    }

    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void theOneKeyBeautyPanelPutsTheFirstMakeupTemplateOnTheFaceAndKeepsIt() throws Exception {
        // A view touched off the main thread throws there; on a phone that ends the app.
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default uncaught exception handler collects errors thrown on any thread, so that an
        // error on a background thread fails the test instead of going unseen. The earlier handler
        // is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        EditorActivity editor;
        try {
            editor = openOneKeyBeauty();
            // The editor's worker runs its jobs in order: this one runs once the makeup's is done.
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // This job is queued behind the makeup's work on the same worker, so the latch only
            // opens after that work has finished. Its results are then delivered by idling the
            // main looper.
            com.cydelor.advanceditor.editbase.util.UiThreadHelper.execute(editor, done::countDown, null);
            assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means no thread threw while the makeup was being applied.
        assertEquals(List.of(), thrown);
        GalleryActivityTest.picture(editor, "one-key-beauty");
        editor.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> saved = savedFiles(editor);
        Bitmap written = BitmapFactory.decodeFile(new File(CameraStorage.cameraDir, saved.get(0)).getPath());
        int c = written.getPixel(32, 32 + 17);
        assertTrue("lips " + Integer.toHexString(c), Color.red(c) - Color.blue(c) > 40);
    }

    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void aMakeupTemplateForSubscribersIsNotKeptWithoutASubscription() throws Exception {
        // Registers the "party" template with ResourceCounter under the values 16 and 3, which the
        // test expects to mark it as subscriber-only.
        ResourceCounter.putShopType(16, "party", 3);
        EditorActivity editor = openOneKeyBeauty();
        tap(editor.findViewById(R.id.rv_makeup), 2); // party
        editor.findViewById(R.id.editor_button_confirm).performClick();

        // Confirming a subscriber template without a subscription starts SubscribeActivity instead
        // of keeping the edit.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The makeup effect view is still present, showing that the panel did not close.
        assertNotNull(editor.findViewById(R.id.iv_makeup_effect));
    }
}
