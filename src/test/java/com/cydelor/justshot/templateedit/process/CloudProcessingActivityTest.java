/*
 * Tests the cloud processing screen and supplies the helpers the editor tests build on. fromCrop
 * builds the intent the crop step hands over, and editorIntent runs the processing screen until it
 * finishes and returns the editor intent it started. saveAndShare taps save on an editor and
 * returns the share intent, and waitFor polls the main looper until a view reaches a given
 * visibility. The tests cover an unreadable picture, a gender style that yields an effect picture,
 * and a missing photo.
 */
package com.cydelor.justshot.templateedit.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.cydelor.justshot.share.ShareActivity;
import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.justshot.templateedit.edit.gender.GenderEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudProcessingActivityTest {

    /** The extras the crop screen hands on once the crop is saved. */
    public static Intent fromCrop(int initType, CloudBean style) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudProcessingActivity.class);
        intent.putExtra("KEY_INIT_TYPE", initType);
        // The id "305" is only passed through; the gender test checks that it arrives unchanged on
        // the editor intent.
        intent.putExtra("key_id", "305");
        intent.putExtra("key_cloud_style_path", style);
        // Tests that need a bad or missing picture replace or remove this extra after calling
        // fromCrop.
        intent.putExtra("element", CloudCropActivityTest.photo());
        intent.putExtra("free_template", true);
        return intent;
    }

    public static void waitFor(View view, int visibility) throws Exception {
        // At most 200 rounds of a 20 ms sleep plus a looper drain, about 4 s in all. A view that
        // never changes therefore fails the assert rather than hanging the test.
        for (int i = 0; i < 200 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void aPictureThatCannotBeReadShowsTheFailurePanelWhoseOkLeaves() throws Exception {
        Intent intent = fromCrop(6, CloudBean.styleOfAge("old1"));
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        // Text bytes under a .jpg name, so the file exists but cannot decode as a picture.
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        intent.putExtra("element", notAPicture.getPath());
        CloudProcessingActivity activity = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        View failure = activity.findViewById(R.id.cl_crop_process_failure);
        waitFor(failure, View.VISIBLE);
        // The processing layout is INVISIBLE, not GONE, while the failure panel shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.processing_layout).getVisibility());
        failure.findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /** What the processing screen opens once the cloud style has made the effect picture. */
    public static Intent editorIntent(Intent fromCrop) throws Exception {
        CloudProcessingActivity activity = Robolectric.buildActivity(CloudProcessingActivity.class, fromCrop)
                .setup().get();
        // Each round advances the main looper clock by 100 ms, so timed posts on the main thread
        // also run, unlike idle(), which runs only tasks already due.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        // The intent the processing screen started before finishing, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps save on an editor and gives what it opens: the share screen with the saved picture. */
    public static Intent saveAndShare(Activity editor) throws Exception {
        editor.findViewById(R.id.iv_save).performClick();
        Intent share = null;
        // The share screen may be started only after work off the main thread, so the
        // started-activity queue is checked after every drain, for about 4 s.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The path in "share_file_path" must decode to a bitmap, so the saved file is a readable
        // picture.
        assertNotNull(BitmapFactory.decodeFile(share.getStringExtra("share_file_path")));
        return share;
    }

    @Test
    public void aGenderStyleSendsThePictureAndOpensTheGenderEditorWithBothPictures() throws Exception {
        Intent intent = fromCrop(7, CloudBean.styleOfGender("male", "happy"));
        Intent next = editorIntent(intent);
        assertEquals(GenderEditActivity.class.getName(), next.getComponent().getClassName());
        Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra("element"));
        Bitmap effect = BitmapFactory.decodeFile(next.getStringExtra("effect"));
        // The same width with a different pixel at (10, 10) shows that the effect is a changed
        // picture at the source's size.
        assertEquals(source.getWidth(), effect.getWidth());
        assertNotEquals(source.getPixel(10, 10), effect.getPixel(10, 10));
        // The editor receives the original crop path as "source" alongside the new "effect" path.
        assertEquals(intent.getStringExtra("element"), next.getStringExtra("source"));
        assertEquals("305", next.getStringExtra("key_id"));
    }

    @Test
    public void withoutACroppedPhotoTheScreenCloses() throws Exception {
        Intent intent = fromCrop(6, CloudBean.styleOfAge("old1"));
        // With the photo extra removed, the screen must finish during setup.
        intent.removeExtra("element");
        assertTrue(Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get().isFinishing());
    }
}
