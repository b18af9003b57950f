/*
 * Tests and shared helpers for the cloud crop screen. A photo is handed over through
 * TemplateEditResultHelper the way the camera does it after a capture, and the crop screen is
 * built from the intent that started. photo, forgetTaps, enhanceIntent and tapEnhance are public
 * so the camera, age, processing and enhancement tests can reuse them. The tests cover two paths:
 * a face-free photo ending on the failure page, and an enhance template whose crop opens the
 * enhancement screen with a non-empty file.
 */
package com.cydelor.justshot.templateedit.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.common.TemplateEditResultHelper;
import com.cydelor.justshot.templateedit.edit.enhance.view.ImageEnhancementActivity;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.common.utils.ClickGuard;
import com.melnetor.gallery.util.ClickThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudCropActivityTest {

    /**
     * Writes a 400x300 bitmap of the single colour rgb(200, 160, 120) as a JPEG at quality 90. The
     * path is the same on every call, so each call overwrites it. The enhancement test relies on
     * these numbers: width 400 and red near 200 at the centre.
     */
    public static String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 120));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The camera hands its photo on as it does after a capture. */
    private static CloudCropActivity openCrop(int initType) throws Exception {
        // A plain activity receives the result. deliverResult must finish it and start the crop,
        // which the next lines check.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        Intent result = new Intent();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo());
        result.putStringArrayListExtra("key_element", photos);
        result.putExtra("KEY_INIT_TYPE", initType);
        result.putExtra("key_id", 305);
        result.putExtra("free_template", true);
        TemplateEditResultHelper.deliverResult(camera, result);
        assertTrue(camera.isFinishing());
        Intent crop = shadowOf(camera).getNextStartedActivity();
        CloudCropActivity activity = Robolectric.buildActivity(CloudCropActivity.class, crop).setup().get();
        ViewGroup container = activity.findViewById(R.id.fl_crop_container);
        // Polls up to 200 times, 20 ms apart, until the photo decoded off the main thread lands in
        // the container. It does not assert, so a caller can still see an empty container.
        for (int i = 0; i < 200 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void aPhotoWithoutAFaceEndsOnTheFailurePage() throws Exception {
        CloudCropActivity crop = openCrop(6);
        // Two seconds of looper time let the face search end; a plain-colour photo has no face, so
        // the failure page shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_fail_page).getVisibility());
        com.melnetor.gallery.GalleryActivityTest.picture(crop, "crop-fail");
        crop.findViewById(R.id.crop_fail_btn_bg).performClick();
        assertTrue(crop.isFinishing());
    }

    /** An enhance template's photo, cropped as it stands: the enhancement screen it opens. */
    public static Intent enhanceIntent() throws Exception {
        // The enhance template is the current one, as the home screen set it before the album.
        TemplateItem item = new TemplateItem();
        // The enhance template must be current before openCrop, because the crop reads it to offer
        // Enhance.
        item.setChargeLevel("1");
        TemplateEditManager.getInstance().setTemplate(item);
        // Init type 11 is the one this helper uses for the enhance path.
        return tapEnhance(openCrop(11));
    }

    /** Forgets the taps of earlier tests, which the tap throttle would hold against the next one. */
    public static void forgetTaps() throws Exception {
        // Both throttles keep their last tap in a static long, so reflection can reset each to 0
        // with a null target. After that, the next tap is always outside the window.
        Field lastTap = ClickThrottle.class.getDeclaredField("lastAllowedTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** The crop of an enhance template offers Enhance; a tap opens the next screen. */
    public static Intent tapEnhance(CloudCropActivity crop) throws Exception {
        // The done button's label must read Enhance for this template before it is tapped.
        assertEquals(crop.getString(R.string.image_enhance_enhance),
                ((TextView) crop.findViewById(R.id.fl_crop_done_tv)).getText().toString());
        forgetTaps();
        crop.findViewById(R.id.fl_crop_done_bg).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(crop).getNextStartedActivity();
        }
        // The failure message carries the latest toast, which tells why no screen opened.
        assertNotNull("no screen opened; toast: " + ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    @Test
    public void anEnhancePhotoIsCroppedForTheEnhancementScreen() throws Exception {
        Intent next = enhanceIntent();
        assertEquals(ImageEnhancementActivity.class.getName(), next.getComponent().getClassName());
        // The crop must have written a non-empty file at the path given as "element".
        assertTrue(new File(next.getStringExtra("element")).length() > 0);
    }
}
