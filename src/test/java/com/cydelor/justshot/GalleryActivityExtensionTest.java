package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.cydelor.gallery.R;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.crop.CloudCropActivity;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.melnetor.gallery.GalleryActivityTest;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.StyleChangeEvent;
import com.melnetor.gallery.version2.GalleryLayoutEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityExtensionTest {

    @Test
    public void thePhotoPickedForTheEnhanceTemplateGoesToTheCrop() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryActivityTest.DeviceMediaStore.rows.clear();
        GalleryActivityTest.DeviceMediaStore.rows.add(
                new Object[]{1L, picture.getPath(), "9", "DCIM", "image/png", 1000L});
        Robolectric.setupContentProvider(GalleryActivityTest.DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TemplateItem item = new TemplateItem();
        item.setChargeLevel("1");
        TemplateEditManager.getInstance().setTemplate(item);
        HomeNavigator.INSTANCE.openGalleryWithTemplate(home, null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivityExtension.class.getName(), open.getComponent().getClassName());

        GalleryActivityExtension gallery =
                Robolectric.buildActivity(GalleryActivityExtension.class, open).setup().visible().get();
        GalleryLayoutEx grid = null;
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            grid = (GalleryLayoutEx) ((ViewGroup) gallery.findViewById(R.id.fm_gallerylayout)).getChildAt(0);
            if (grid.getBucketInfo() != null && grid.getBucketInfo().photos != null
                    && !grid.getBucketInfo().photos.isEmpty()) {
                break;
            }
        }
        PhotoInfo photo = grid.getBucketInfo().photos.get(0);
        gallery.onPhotoEvent(new StyleChangeEvent(Style.SINGLE, photo));

        assertTrue(gallery.isFinishing());
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CloudCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("element"));
        assertEquals(11, crop.getIntExtra("KEY_INIT_TYPE", -1));
    }
}
