/*
 * Follows the Enhance entry from the home screen to the enhancement screen. The home feature list
 * opens GalleryActivityExtension, the photo picked there goes to CloudCropActivity, and the crop
 * screen's enhance action opens ImageEnhancementActivity. Two JPEG files are served as the
 * device's photos through a test media provider, and a mock web server supplies the templates the
 * home screen loads. Each screen is built from the intent the previous one started, so the steps
 * must run in this order.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeActivityTest;
import com.cydelor.justshot.templateedit.crop.CloudCropActivity;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.justshot.templateedit.edit.enhance.view.ImageEnhancementActivity;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.network.UrlUtils;
import com.melnetor.gallery.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityExtensionTest {

    /**
     * Writes a 400 x 300 JPEG of one colour into the app cache under the given name and returns
     * the file, so the gallery has a real image to decode.
     */
    private static File photo(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 160, 120));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void homeEnhanceTakesThePickedPhotoThroughTheCropToTheEnhancement() throws Exception {
        File older = photo("older.jpg");
        File newer = photo("newer.jpg");
        GalleryActivityTest.DeviceMediaStore.rows.clear();
        // The newer file carries the larger final value, 2000 against 1000. The asserts further
        // down expect grid position 1 to hold the older file.
        GalleryActivityTest.DeviceMediaStore.rows.add(new Object[]{2L, newer.getPath(), "9", "DCIM", "image/jpeg", 2000L});
        GalleryActivityTest.DeviceMediaStore.rows.add(new Object[]{1L, older.getPath(), "9", "DCIM", "image/jpeg", 1000L});
        // Registers the provider under the "media" authority used by the platform MediaStore, so
        // the gallery's image queries reach these rows.
        Robolectric.setupContentProvider(GalleryActivityTest.DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Clearing the shared template lets the wait below tell when the home screen has set a new
        // one.
        TemplateEditManager.getInstance().setTemplate(null);
        // resHost is static, so its value is kept here and put back in the finally block, after
        // the mock host has been used.
        String host = UrlUtils.resHost;
        MockWebServer server = HomeActivityTest.templateHost(true);
        try {
            // The home screen loads its templates; the Enhance entry works on the EnhanceEdit one.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            HomeActivityTest.waitFor(() -> TemplateEditManager.getInstance().getTemplate() != null);
            CloudCropActivityTest.forgetTaps();
            RecyclerView features = home.findViewById(sweetsnap.lite.snapchat.R.id.home_feature)
                    .findViewById(sweetsnap.lite.snapchat.R.id.feature_rv);
            // Position 2 of the feature list is the Enhance entry. Clicking it must also select
            // the template whose resource id is 306.
            features.findViewHolderForAdapterPosition(2).itemView.performClick(); // Enhance
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(GalleryActivityExtension.class.getName(), open.getComponent().getClassName());
            assertEquals(306, TemplateEditManager.getInstance().getTemplate().getResId());

            GalleryActivityExtension gallery =
                    Robolectric.buildActivity(GalleryActivityExtension.class, open).setup().visible().get();
            // The click below needs the view holder at position 1, so the test waits until the
            // grid has bound it.
            HomeActivityTest.waitFor(() -> grid(gallery).getPhotoLayout().findViewHolderForAdapterPosition(1) != null);
            grid(gallery).getPhotoLayout().findViewHolderForAdapterPosition(1).itemView
                    .findViewById(R.id.gallery_photo).performClick();
            HomeActivityTest.waitFor(() -> false);
            gallery.findViewById(R.id.ibtn_editor).performClick();
            // Opening the editor finishes the gallery and passes the picked file's path under
            // "element", with init type 11, to the crop screen.
            assertTrue(gallery.isFinishing());
            Intent cropIntent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(CloudCropActivity.class.getName(), cropIntent.getComponent().getClassName());
            assertEquals(older.getPath(), cropIntent.getStringExtra("element"));
            assertEquals(11, cropIntent.getIntExtra("KEY_INIT_TYPE", -1));

            CloudCropActivity crop = Robolectric.buildActivity(CloudCropActivity.class, cropIntent).setup().visible().get();
            ViewGroup container = crop.findViewById(sweetsnap.lite.snapchat.R.id.fl_crop_container);
            // Waits for the crop container to have a child before the screen is pictured and
            // enhance is tapped.
            HomeActivityTest.waitFor(() -> container.getChildCount() > 0);
            GalleryActivityTest.picture(crop, "crop-enhance");
            Intent enhance = CloudCropActivityTest.tapEnhance(crop);
            assertEquals(ImageEnhancementActivity.class.getName(), enhance.getComponent().getClassName());
        } finally {
            // Runs even when an assert fails, so the static host and the running server never
            // carry over into later tests.
            UrlUtils.resHost = host;
            server.shutdown();
        }
    }

    /**
     * Takes the first child of the gallery's layout frame, which the cast requires to be a
     * GalleryLayoutEx.
     */
    private static GalleryLayoutEx grid(GalleryActivityExtension gallery) {
        return (GalleryLayoutEx) ((ViewGroup) gallery.findViewById(R.id.fm_gallerylayout)).getChildAt(0);
    }
}
