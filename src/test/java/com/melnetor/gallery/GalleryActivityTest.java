/*
 * Runs the gallery end to end under Robolectric over the test's own media store, DeviceMediaStore,
 * whose static rows and inserted answer are set before any activity is built. setUp writes two
 * small JPEGs and registers their rows; settle advances the main looper while giving other threads
 * time, and grid reaches the photo grid inside a gallery. The tests cover opening from home
 * through to the editor, and answering ACTION_PICK with the chosen file or with a camera shot's
 * inserted uri. They also check that Use stays enabled after a tap and that an empty bucket shows
 * one empty item.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.cydelor.justshot.GalleryActivityExtension;
import com.cydelor.justshot.advanceedit.EditorActivity;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.gallery.version2.GalleryLayoutEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The gallery lists the device's pictures and hands the chosen one back to whoever opened it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /** The device's media store as Robolectric lacks one: rows for the pictures the test made. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * query copies these rows into a MatrixCursor built from the caller's projection, so each
         * row needs one value per requested column, in order; addRow throws for a row of another
         * length. The list is static and shared by all tests.
         */
        public static final List<Object[]> rows = new ArrayList<>();
        /** What an insert answers; the camera's output row when a test sets it. */
        public static Uri inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments and sort order are ignored: each query returns every row in list
         * order, which is why setUp adds the newest row first.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        /**
         * Answers image/png for every uri, whatever the file holds.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Returns the uri a test put in inserted, or null when none was set.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return inserted;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * a.jpg, the older picture with DATE_TAKEN 1000.
     */
    private File first;
    /**
     * b.jpg, the newer picture with DATE_TAKEN 2000, listed first.
     */
    private File second;

    @Before
    public void setUp() throws Exception {
        // The files live under the cache folder; only their paths in the rows tie them to the
        // media store.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        first = picture(dir, "a.jpg");
        second = picture(dir, "b.jpg");
        // Cleared first because the static list would otherwise keep rows from an earlier test.
        DeviceMediaStore.rows.clear();
        // _ID, DATA, BUCKET_ID, BUCKET_DISPLAY_NAME, MIME_TYPE, DATE_TAKEN, newest first
        DeviceMediaStore.rows.add(new Object[]{2L, second.getPath(), "9", "DCIM", "image/jpeg", 2000L});
        DeviceMediaStore.rows.add(new Object[]{1L, first.getPath(), "9", "DCIM", "image/jpeg", 1000L});
        // Registers the provider under the authority media, the one MediaStore content uris use,
        // so the gallery's media queries reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static File picture(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Each file gets its own flat colour so the two pictures can be told apart in saved screen
        // pictures.
        bmp.eraseColor(name.startsWith("a") ? Color.rgb(60, 140, 220) : Color.rgb(230, 180, 60));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Twenty rounds of 50 ms virtual time plus a 10 ms real sleep give 1 s on the looper's clock
     * and about 200 ms of wall time for other threads to finish and post back.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static GalleryLayoutEx grid(Activity gallery) {
        View parent = gallery.findViewById(R.id.fm_gallerylayout);
        // The grid is the first child of the fm_gallerylayout container; the casts fail if that
        // layout changes.
        return (GalleryLayoutEx) ((android.view.ViewGroup) parent).getChildAt(0);
    }

    /** Writes a picture of the screen to target/<name>.png. */
    public static void picture(Activity screen, String name) throws Exception {
        com.cydelor.challenge.ScreenPicture.save(screen.getWindow().getDecorView(), name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeEditListsThePicturesAndUseOpensTheEditorOnTheChosenOne() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CloudCropActivityTest.forgetTaps();
        home.findViewById(sweetsnap.lite.snapchat.R.id.edit).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        // The home edit button opens the gallery through GalleryActivityExtension, and the same
        // intent builds it here.
        assertEquals(GalleryActivityExtension.class.getName(), open.getComponent().getClassName());
        ActivityController<GalleryActivityExtension> controller =
                Robolectric.buildActivity(GalleryActivityExtension.class, open).setup().visible();
        GalleryActivity gallery = controller.get();
        settle();

        RecyclerView photos = grid(gallery).getPhotoLayout();
        // Two rows in the media store give two grid cells under the All title.
        assertEquals(2, photos.getAdapter().getItemCount());
        TextView title = gallery.findViewById(R.id.top_title);
        assertEquals("All", title.getText().toString());

        // Tap the newest picture: it opens full screen; "Use" hands it on and the gallery closes.
        RecyclerView.ViewHolder cell = photos.findViewHolderForAdapterPosition(0);
        assertNotNull(cell);
        cell.itemView.findViewById(R.id.gallery_photo).performClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.viewpage_li).getVisibility());
        View use = gallery.findViewById(R.id.ibtn_editor);
        assertTrue(use.isShown());
        picture(gallery, "gallery-browse");

        use.performClick();
        settle();
        assertTrue(gallery.isFinishing());
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the file uri of b.jpg, the picture at position 0.
        assertEquals(Uri.fromFile(second), edit.getData());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().visible().get();
        settle();
        picture(editor, "editor");
        RecyclerView tabs = editor.findViewById(sweetsnap.lite.snapchat.R.id.recyclerview_editmain_option);
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick(); // filter
        settle();
        picture(editor, "editor-filter");
    }

    @Test
    public void pickRequestGetsTheChosenPictureAsResult() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo picker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertNotNull("the app's own picker answers ACTION_PICK", picker);
        assertEquals(GalleryActivity.class.getName(), picker.activityInfo.name);

        pick.setClassName(picker.activityInfo.packageName, picker.activityInfo.name);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().visible().get();
        settle();
        // Position 1 in the bucket is a.jpg, the older picture, so the result must be the first
        // file's uri.
        PhotoInfo photo = grid(gallery).getBucketInfo().photos.get(1);
        // A SINGLE style change with a photo acts as choosing it: the picker finishes with
        // RESULT_OK at once, without a settle.
        gallery.onPhotoEvent(new com.melnetor.gallery.messageevent.StyleChangeEvent(Style.SINGLE, photo));

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Uri.fromFile(first), shadowOf(gallery).getResultIntent().getData());
    }

    /**
     * Builds the gallery as a picker from an explicit ACTION_PICK intent and lets it settle.
     */
    private static GalleryActivity picker() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*")
                .setClassName(RuntimeEnvironment.getApplication(), GalleryActivity.class.getName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().visible().get();
        settle();
        return gallery;
    }

    @Test
    public void aPhotoTakenFromThePickerIsTheResultThoughTheCameraReturnsNoData() {
        Uri shot = Uri.parse("content://media/external/images/media/3");
        // insert will answer this uri as the camera's output row; the finally block clears the
        // static field so later tests see null again.
        DeviceMediaStore.inserted = shot;
        try {
            GalleryActivity gallery = picker();
            gallery.onToCameraEvent(new ToCameraEvent());
            Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera app writes the picture to EXTRA_OUTPUT and answers OK without data.
            shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);

            assertTrue(gallery.isFinishing());
            // The result is the uri the gallery got from insert, since the camera's answer carries
            // no data.
            assertEquals(shot, shadowOf(gallery).getResultIntent().getData());
        } finally {
            DeviceMediaStore.inserted = null;
        }
    }

    @Test
    public void useStaysOnAfterTouchingTheShownPicture() {
        GalleryActivity gallery = picker();
        grid(gallery).getPhotoLayout().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gallery_photo).performClick();
        settle();
        View pager = ((android.view.ViewGroup) gallery.findViewById(R.id.fm_touchviewpager_parent)).getChildAt(0);
        // A down at (50, 50) and an up 100 ms later at the same spot make a single tap on the
        // pager.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 50, 0));

        assertTrue(gallery.findViewById(R.id.ibtn_editor).isEnabled());
    }

    @Test
    public void anEmptyBucketShowsTheEmptyItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // The layout is hosted in a plain activity, apart from any gallery, with the empty item
        // turned on.
        GalleryLayoutEx layout = new GalleryLayoutEx(host);
        host.setContentView(layout);
        GalleryConfig config = new GalleryConfig();
        config.showEmptyItem = true;
        layout.setProperty(config);
        // A freshly made BucketInfo serves as the empty bucket; with showEmptyItem set, the list
        // is expected to hold exactly one child.
        layout.showBucket(Style.SINGLE, new GalleryUtil.BucketInfo(), host);
        settle();

        assertEquals(1, layout.getPhotoLayout().getChildCount());
    }
}
