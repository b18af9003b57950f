/*
 * Drives a minimal BaseCropActivity subclass through Robolectric to check its defaults and its
 * pick flow. Started with no picture, the screen launches an ACTION_PICK intent limited to the
 * app's own package, and that intent resolves to GalleryActivity. Feeding back a file URI to a
 * 40x30 PNG makes the base class decode it and call onBitmapReady, which PlainCrop records. A
 * cancelled result finishes the activity instead.
 */
package com.cydelor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.melnetor.gallery.version2.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseCropActivityTest {
    /** The smallest crop screen: it only keeps what the base decoded. */
    public static class PlainCrop extends BaseCropActivity {
        /**
         * Set only by onBitmapReady, so it stays null until the base class has decoded a picture.
         */
        Bitmap ready;

        @Override
        protected void onBitmapReady() {
            ready = cropBitmap;
        }
    }

    @Test
    public void withoutAPictureItAsksTheAppsPickerThenDecodesThePick() throws Exception {
        // setup() takes the activity through resume, so the pick request has already been started
        // when it returns.
        ActivityController<PlainCrop> controller = Robolectric.buildActivity(PlainCrop.class).setup();
        PlainCrop crop = controller.get();
        assertEquals(1, crop.aspectRatioX);
        assertEquals(75, crop.quality);
        assertEquals(1024, crop.maxWidth);

        ShadowActivity.IntentForResult asked = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // setPackage keeps the pick inside this app. resolveActivity then confirms that the
        // manifest maps the intent to GalleryActivity.
        assertEquals(crop.getPackageName(), asked.intent.getPackage());
        assertEquals(GalleryActivity.class.getName(), crop.getPackageManager()
                .resolveActivity(asked.intent, 0).activityInfo.name);

        // The PNG is written to the cache directory so that a file URI can point at it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        // Delivers the result for the same request intent, as the system would after the picker
        // returns.
        shadowOf(crop).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertNotNull(crop.ready);
        assertEquals(40, crop.ready.getWidth());
        // A successful pick leaves the screen open.
        assertFalse(crop.isFinishing());
    }

    @Test
    public void aCancelledPickClosesTheScreen() {
        PlainCrop crop = Robolectric.buildActivity(PlainCrop.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(crop).getNextStartedActivityForResult();
        // RESULT_CANCELED with null data is enough to close the screen.
        shadowOf(crop).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }
}
