/*
 * Tests the age editor on a photo sent from crop with init type 6 and age style "old1". The editor
 * must show the aged picture and fill its list with two bundled styles. A tap on a style opens
 * EditProcessingActivity with the same init type and source. The processing screen must finish
 * without its failure view, after which the editor's result is saved and shared.
 */
package com.cydelor.justshot.templateedit.edit.age;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivityTest;
import com.cydelor.justshot.templateedit.process.EditProcessingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeEditActivityTest {

    @Test
    public void theAgedPictureIsShownAndAnotherAgeIsMadeOnTheProcessingScreen() throws Exception {
        // fromCrop turns the crop's result into the processing intent, and editorIntent runs
        // processing on to the editor it opens.
        Intent next = CloudProcessingActivityTest.editorIntent(
                CloudProcessingActivityTest.fromCrop(6, CloudBean.styleOfAge("old1")));
        assertEquals(AgeEditActivity.class.getName(), next.getComponent().getClassName());
        AgeEditActivity age = Robolectric.buildActivity(AgeEditActivity.class, next).setup().get();
        ImageView preview = age.findViewById(R.id.preview);
        // The preview is filled off the main thread, so it is polled up to 200 times, 20 ms apart.
        for (int i = 0; i < 200 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
        // The bundled age styles fill the list and the screen stays open.
        androidx.recyclerview.widget.RecyclerView styles = age.findViewById(R.id.rv_td_style_list);
        for (int i = 0; i < 200 && styles.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The two styles come bundled, so no request is needed to fill the list.
        assertEquals(2, styles.getAdapter().getItemCount());
        assertTrue(!age.isFinishing());

        // A tap on a style without a picture yet.
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The style tap starts processing at once, so the intent is read without polling.
        Intent processing = shadowOf(age).getNextStartedActivity();
        assertEquals(EditProcessingActivity.class.getName(), processing.getComponent().getClassName());
        assertEquals(6, processing.getIntExtra("KEY_INIT_TYPE", 0));
        // The processing screen gets the editor's source as its "element", so the new age is made
        // from the same photo.
        assertEquals(next.getStringExtra("source"), processing.getStringExtra("element"));

        // The processing screen makes the new age and hands it back to the editor, which saves it.
        EditProcessingActivity edit = Robolectric.buildActivity(EditProcessingActivity.class, processing)
                .setup().get();
        // Polled with 100 ms of looper time per round until the processing screen finishes and
        // hands its picture back.
        for (int i = 0; i < 200 && !edit.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(edit.isFinishing());
        // A failure would show this view, so GONE means the new age was made.
        assertEquals(View.GONE, edit.findViewById(R.id.cl_crop_process_failure).getVisibility());
        CloudProcessingActivityTest.saveAndShare(age);
    }
}
