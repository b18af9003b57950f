package com.cydelor.justshot.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;

import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.menu.FilterListView;
import com.cydelor.justshot.menu.FilterMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** A phone with a back and a front camera. */
    private CameraActivity openFromHome() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        Shadows.shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Shadows.shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.camera).performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
    }

    @Test
    public void filterPickedInTheMenuBecomesTheCamerasFilter() {
        CameraActivity camera = openFromHome();
        assertTrue(camera.findViewById(R.id.camera_main_menu).isShown());
        assertEquals(camera.getDefaultTab(), camera.getCameraMenu().getMainMenu().getStyle());

        camera.findViewById(R.id.main_filter).performClick();
        ShadowLooper.idleMainLooper();
        FilterMenu filterMenu = camera.findViewById(R.id.camera_filter_menu);
        assertTrue(filterMenu.isShown());

        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        FilterListView list = camera.findViewById(R.id.filter_list);
        list.getmRecyclerView().getChildAt(0).performClick();
        assertEquals(filterMenu.getFilters().get(0), camera.getController().getCurrentFilter());
    }

    @Test
    public void backClosesAnOpenPanelBeforeLeaving() {
        CameraActivity camera = openFromHome();
        camera.findViewById(R.id.main_beauty).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.findViewById(R.id.camera_beauty_menu).isShown());

        camera.onBackPressed();
        assertFalse(camera.findViewById(R.id.camera_beauty_menu).isShown());
        assertFalse(camera.isFinishing());

        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }
}
