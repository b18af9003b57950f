package com.cydelor.justshot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import sweetsnap.lite.snapchat.R;

/** The template photo editor shows the picture it is given and leaves on back when nothing was applied. */
@RunWith(RobolectricTestRunner.class)
public class StPhotoEditorActivityTest {

    @Test
    public void showsPictureAndBackLeaves() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StPhotoEditorActivity.class)
                .putExtra("file_path", file.getAbsolutePath());
        StPhotoEditorActivity activity = Robolectric.buildActivity(StPhotoEditorActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_show)).getDrawable());
        activity.findViewById(R.id.st_editor_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPictureCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StPhotoEditorActivity.class);
        StPhotoEditorActivity activity = Robolectric.buildActivity(StPhotoEditorActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
