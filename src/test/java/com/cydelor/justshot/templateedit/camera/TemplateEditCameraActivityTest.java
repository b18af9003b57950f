package com.cydelor.justshot.templateedit.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.template.bean.TemplateExtra;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.justshot.templateedit.view.AlbumLoadingDialog;
import com.melnetor.gallery.util.ClickThrottle;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditCameraActivityTest {

    @Test
    public void aTemplateOpensTheEditCameraWhoseAlbumWaitsForTheTemplate() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TemplateItem item = new TemplateItem();
        item.setResId(305);
        item.setResName("old");
        item.setExtraObject(new TemplateExtra("3:4", null, 1, 0, null, null, "Old", "ageTrans",
                null, null, null, null, null));
        HomeNavigator.INSTANCE.openTemplateEditCamera(home, item);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateEditCameraActivity.class.getName(), opened.getComponent().getClassName());

        TemplateEditCameraActivity camera =
                Robolectric.buildActivity(TemplateEditCameraActivity.class, opened).setup().get();
        // The template has no package to fetch yet, so the album waits behind the loading dialog.
        Field lastTap = ClickThrottle.class.getDeclaredField("lastAllowedTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L); // forget taps of earlier tests
        camera.findViewById(R.id.iv_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlbumLoadingDialog dialog = (AlbumLoadingDialog) camera.getSupportFragmentManager()
                .findFragmentByTag("AlbumLoadingDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        // Its close button gives up waiting.
        dialog.getDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, camera.getSupportFragmentManager().findFragmentByTag("AlbumLoadingDialog"));
    }

    private static int initTypeOf(String effect) {
        TemplateItem item = new TemplateItem();
        item.setExtraObject(new TemplateExtra(null, null, 1, 0, null, null, null, effect,
                null, null, null, null, null));
        TemplateEditManager.getInstance().setTemplate(item);
        return new CloudStyleHelper(null, null, 0).getInitType();
    }

    @Test
    public void theTemplateEffectPicksTheCloudEdit() {
        assertEquals(6, initTypeOf("ageTrans"));
        assertEquals(7, initTypeOf("genderTrans"));
        assertEquals(10, initTypeOf("ganStyle"));
        assertEquals(10, initTypeOf("whole_cartoon"));
        assertEquals(5, initTypeOf("cartoon3d"));
    }
}
