package com.cydelor.justshot.templateedit.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.justshot.templateedit.edit.gender.GenderEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudProcessingActivityTest {

    /** The extras the crop screen hands on once the crop is saved. */
    public static Intent fromCrop(int initType, CloudBean style) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudProcessingActivity.class);
        intent.putExtra("KEY_INIT_TYPE", initType);
        intent.putExtra("key_id", "305");
        intent.putExtra("key_cloud_style_path", style);
        intent.putExtra("element", CloudCropActivityTest.photo());
        intent.putExtra("free_template", true);
        return intent;
    }

    public static CloudProcessing processing(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CloudProcessing) {
                return (CloudProcessing) root.getChildAt(i);
            }
        }
        throw new AssertionError("no processing view");
    }

    public static void waitFor(View view, int visibility) throws Exception {
        for (int i = 0; i < 200 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void aStyleTheServerCannotMakeShowsTheFailurePanelWhoseOkLeaves() throws Exception {
        CloudProcessingActivity activity = Robolectric.buildActivity(CloudProcessingActivity.class,
                fromCrop(6, CloudBean.styleOfAge("old1"))).setup().get();
        View failure = activity.findViewById(R.id.cl_crop_process_failure);
        waitFor(failure, View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.processing_layout).getVisibility());
        failure.findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /** What the processing screen opens once the server has made the effect picture. */
    public static Intent editorIntent(Intent fromCrop, String effect) {
        CloudProcessingActivity activity = Robolectric.buildActivity(CloudProcessingActivity.class, fromCrop)
                .setup().get();
        processing(activity.findViewById(R.id.root_view)).finishProcess(effect);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFinishedGenderStyleOpensTheGenderEditorWithBothPictures() throws Exception {
        Intent intent = fromCrop(7, CloudBean.styleOfGender("male", "happy"));
        String effect = CloudCropActivityTest.photo();
        Intent next = editorIntent(intent, effect);
        assertEquals(GenderEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(effect, next.getStringExtra("effect"));
        assertEquals(intent.getStringExtra("element"), next.getStringExtra("source"));
        assertEquals("305", next.getStringExtra("key_id"));
    }

    @Test
    public void withoutACroppedPhotoTheScreenCloses() throws Exception {
        Intent intent = fromCrop(6, CloudBean.styleOfAge("old1"));
        intent.removeExtra("element");
        assertTrue(Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get().isFinishing());
    }
}
