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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.cydelor.justshot.home.HomeActivity;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.gallery.version2.GalleryLayoutEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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

    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        first = picture(dir, "a.png");
        second = picture(dir, "b.png");
        DeviceMediaStore.rows.clear();
        // _ID, DATA, BUCKET_ID, BUCKET_DISPLAY_NAME, MIME_TYPE, DATE_TAKEN, newest first
        DeviceMediaStore.rows.add(new Object[]{2L, second.getPath(), "9", "DCIM", "image/png", 2000L});
        DeviceMediaStore.rows.add(new Object[]{1L, first.getPath(), "9", "DCIM", "image/png", 1000L});
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static File picture(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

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
        return (GalleryLayoutEx) ((android.view.ViewGroup) parent).getChildAt(0);
    }

    @Test
    public void launcherListsThePicturesAndHandsTheChosenOneBack() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final PhotoInfo[] chosen = new PhotoInfo[1];
        GalleryLauncher.create(1).onPhotoSelected(photo -> chosen[0] = photo).launch(home);

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class, open).setup().visible();
        GalleryActivity gallery = controller.get();
        settle();

        RecyclerView photos = grid(gallery).getPhotoLayout();
        assertEquals(2, photos.getAdapter().getItemCount());
        TextView title = gallery.findViewById(R.id.top_title);
        assertEquals("All", title.getText().toString());

        // Tap the newest picture: it opens full screen; "Use" hands it back and the gallery closes.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder cell = photos.findViewHolderForAdapterPosition(0);
        assertNotNull(cell);
        cell.itemView.findViewById(R.id.gallery_photo).performClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.viewpage_li).getVisibility());

        gallery.findViewById(R.id.ibtn_editor).performClick();
        settle();
        assertNotNull(chosen[0]);
        assertEquals(second.getPath(), chosen[0].path);
        assertTrue(gallery.isFinishing());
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
        PhotoInfo photo = grid(gallery).getBucketInfo().photos.get(1);
        gallery.onPhotoEvent(new com.melnetor.gallery.messageevent.StyleChangeEvent(Style.SINGLE, photo));

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Uri.fromFile(first), shadowOf(gallery).getResultIntent().getData());
    }
}
