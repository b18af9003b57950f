/*
 * Opens Camera1Imp against cameras registered through Robolectric's ShadowCamera. With CAMERA
 * permission granted and FRONT chosen, the test waits for the open thread and idles the main
 * looper so posted callbacks run. It then checks the camera id and sensor orientation, and that
 * the preview size handed to CameraCallback matches the one the object reports. Without the
 * permission the preview width stays 0.
 */
package com.lanrovo.camerabase.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.SessionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class Camera1ImpTest {

    /**
     * Registers a camera under id with the given facing and sensor orientation; each test calls it
     * before opening anything.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensTheChosenCameraAndReportsItsPreviewSize() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] reported = new int[2];
        CameraCallback callback = new CameraCallback() {
            @Override
            public void onPreviewSizeChanged(int width, int height) {
                reported[0] = width;
                reported[1] = height;
            }
        };
        Camera1Imp camera = new Camera1Imp(activity, callback, (data, w, h) -> { }, false, 0);
        camera.setFacing(Facing.FRONT);

        camera.openCamera(SessionType.PICTURE);
        camera.waitForOpenThread();
        shadowOf(Looper.getMainLooper()).idle();

        // FRONT matches the camera added as id 1 with orientation 270, not the back camera at id
        // 0.
        assertEquals(1, camera.getCameraId());
        assertEquals(270, camera.getCameraOrientation());
        assertTrue(camera.getPreviewWidth() > 0);
        assertEquals(camera.getPreviewWidth(), reported[0]);
        assertEquals(camera.getPreviewHeight(), reported[1]);
        camera.closeCamera();
    }

    @Test
    public void withoutPermissionNothingOpens() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera1Imp camera = new Camera1Imp(activity, new CameraCallback() { }, (data, w, h) -> { }, false, 0);
        camera.openCamera(SessionType.PICTURE);
        camera.waitForOpenThread();
        // A preview width still at 0 is taken as the sign that nothing opened.
        assertEquals(0, camera.getPreviewWidth());
    }
}
