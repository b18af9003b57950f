/*
 * Covers CameraXController and its helpers. Opening when the only camera has no stream sizes must
 * reach onCameraOpenFailed and leave the controller set to FRONT. PictureSizeSelector must pick a
 * preview size by screen ratio, and CameraXHelper must combine sensor and device rotation into a
 * picture rotation.
 */
package com.lanrovo.camerabase.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.fragment.app.FragmentActivity;

import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.SessionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CameraXControllerTest {

    @Test
    public void cameraWithoutStreamSizesReportsOpenFailure() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // newCameraCharacteristics gives a camera with nothing filled in, so it offers no stream
        // sizes.
        shadowOf(manager).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        AtomicBoolean failed = new AtomicBoolean();
        CameraXController controller = new CameraXController(activity, activity);
        controller.setCameraCallback(new CameraCallback() {
            @Override
            public void onCameraOpenFailed() {
                failed.set(true);
            }
        });

        controller.openCamera(SessionType.PICTURE);
        // The loop polls up to 100 times at 20 ms each, about 2 s, because the failure may be
        // reported from other threads. It idles the main looper each round so posted callbacks
        // run.
        for (int i = 0; i < 100 && !failed.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(failed.get());
        // The only camera has id 1, so the controller turned to the front camera.
        assertEquals(Facing.FRONT, controller.getCamParam().getFacing());
    }

    @Test
    public void previewSizeFollowsScreenRatioThenTarget() {
        CamParam param = new CamParam();
        // 640x480 and 1440x1080 are 4:3 and miss the 16:9 screen ratio; of the 16:9 sizes,
        // 1920x1080 is expected over 1280x720 with a default CamParam.
        Size chosen = PictureSizeSelector.selectPreviewSize(param,
                Arrays.asList(new Size(640, 480), new Size(1920, 1080), new Size(1280, 720), new Size(1440, 1080)),
                16f / 9f);
        assertEquals(new Size(1920, 1080), chosen);
    }

    @Test
    public void picturesAreRotatedBySensorAndDevice() {
        // The results fit adding the angles for the back camera, 90 + 90 = 180, and subtracting
        // the device angle for the front camera, 270 - 270 = 0 and 270 - 90 = 180.
        assertEquals(180, CameraXHelper.calcPictureRotation(Facing.BACK, 90, 90));
        assertEquals(0, CameraXHelper.calcPictureRotation(Facing.FRONT, 270, 270));
        assertEquals(180, CameraXHelper.calcPictureRotation(Facing.FRONT, 270, 90));
    }
}
