/*
 * Runs the gender editor on the intent that the processing screen starts for a gender style, waits
 * until its preview shows a picture, then taps save and expects the share screen to open with a
 * file that decodes. Both intents come from the CloudProcessingActivityTest helpers, so the
 * processing step really runs before the editor does.
 */
package com.cydelor.justshot.templateedit.edit.gender;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenderEditActivityTest {

    @Test
    public void theSwappedPictureIsShownAndSavedToTheShareScreen() throws Exception {
        Intent next = CloudProcessingActivityTest.editorIntent(
                CloudProcessingActivityTest.fromCrop(7, CloudBean.styleOfGender("Male", "Happy")));
        GenderEditActivity gender = Robolectric.buildActivity(GenderEditActivity.class, next).setup().get();
        ImageView preview = gender.findViewById(R.id.preview);
        // Polls up to 200 rounds of 20 ms, draining the main looper each round, so the wait gives
        // up after about 4 s. The real sleep gives work off the main thread time to post its
        // result before the next drain.
        for (int i = 0; i < 200 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
        CloudProcessingActivityTest.saveAndShare(gender);
    }
}
