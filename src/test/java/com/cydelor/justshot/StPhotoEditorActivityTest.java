/*
 * Each test except the last opens StPhotoEditorActivity through openOnAPhoto on a fresh 60 x 80
 * PNG in the cache directory, then checks one path. These are the preview and the back button, the
 * effect button handing an exported file to EditorActivity, the save button handing a new file to
 * ShareActivity, and the preview's portrait shape. The last test shows the screen closing when no
 * file_path extra is given. The two button tests move the clock forward before clicking and reset
 * ClickGuard's static lastClickTime afterwards.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.cydelor.common.utils.ClickGuard;
import com.cydelor.justshot.advanceedit.EditorActivity;
import com.cydelor.justshot.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import sweetsnap.lite.snapchat.R;

/** The template photo editor shows the picture it is given, leaves on back when nothing was applied, and its effect button exports the picture into the editor. */
@RunWith(RobolectricTestRunner.class)
public class StPhotoEditorActivityTest {

    @Test
    public void showsPictureAndBackLeaves() throws Exception {
        StPhotoEditorActivity activity = openOnAPhoto();
        assertFalse(activity.isFinishing());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_show)).getDrawable());
        activity.findViewById(R.id.st_editor_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void effectExportsThePictureIntoTheEditor() throws Exception {
        StPhotoEditorActivity activity = openOnAPhoto();
        // Moves the clock a second ahead, so the tap guard sees that time has passed since any
        // earlier tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.st_editor_effect).performClick();
        Intent[] next = new Intent[1];
        // Polls up to 50 times with 100 ms sleeps, about 5 s in all, for the started activity. It
        // idles the main looper between tries so work posted back to it can run.
        for (int i = 0; i < 50 && (next[0] = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(EditorActivity.class.getName(), next[0].getComponent().getClassName());
        // The data URI points at the exported file, which must not be empty.
        assertTrue(new File(next[0].getData().getPath()).length() > 0);
        // The tap guard is shared by every test: leave it as if nothing had been tapped.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static, so the field is set with null as the target object.
        last.setLong(null, 0L);
    }

    @Test
    public void saveSharesTheSavedPicture() throws Exception {
        StPhotoEditorActivity activity = openOnAPhoto();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.st_tv_save).performClick();
        Intent[] next = new Intent[1];
        // Same polling as in the effect test: at most 50 tries, about 5 s in all.
        for (int i = 0; i < 50 && (next[0] = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(ShareActivity.class.getName(), next[0].getComponent().getClassName());
        String shared = next[0].getStringExtra("share_file_path");
        // Saving must write a new file instead of sharing the input path again.
        assertNotEquals(activity.getIntent().getStringExtra("file_path"), shared);
        assertTrue(new File(shared).length() > 0);
        // Resets the shared tap guard in the same way as the effect test.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void portraitPictureGetsAPortraitPreview() throws Exception {
        ViewGroup.LayoutParams preview = openOnAPhoto().findViewById(R.id.iv_show).getLayoutParams();
        // The 60 x 80 picture is taller than it is wide, so the preview's layout size must be too.
        // On failure the message shows both numbers.
        assertTrue(preview.width + " x " + preview.height, preview.width < preview.height);
    }

    private static StPhotoEditorActivity openOnAPhoto() throws Exception {
        // Every call rewrites the same photo.png, so no test depends on a file another test left.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StPhotoEditorActivity.class)
                .putExtra("file_path", file.getAbsolutePath());
        return Robolectric.buildActivity(StPhotoEditorActivity.class, intent).setup().get();
    }

    @Test
    public void noPictureCloses() {
        // There is no file_path extra, so the activity must finish itself during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StPhotoEditorActivity.class);
        StPhotoEditorActivity activity = Robolectric.buildActivity(StPhotoEditorActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
