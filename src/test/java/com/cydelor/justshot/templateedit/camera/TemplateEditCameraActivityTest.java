/*
 * Robolectric tests that drive the template edit camera from the home screen onward. Each test
 * registers shadow cameras with the camera service, opens a template through the home navigator or
 * the home list, and taps the camera's shutter or album button. Package downloads go to a
 * MockWebServer by pointing UrlUtils at it, and the old host is put back in finally because that
 * state is static and outlives the test. The next and openCamera helpers pump the main looper and
 * clear both tap throttles so every tap is counted. cropEditAndShare carries a photo on through
 * crop, cloud processing, the editor and the share screen.
 */
package com.cydelor.justshot.templateedit.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.GalleryActivityExtension;
import com.cydelor.justshot.advanceedit.EditorPanelsTest;
import com.cydelor.justshot.fxcapture.template.FxTemplateActivityTest;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeActivityTest;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.template.bean.TemplateExtra;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.crop.CloudCropActivity;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.justshot.templateedit.edit.age.AgeEditActivity;
import com.cydelor.justshot.templateedit.edit.globalcartoon.GlobalCartoonEditActivity;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivity;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivityTest;
import com.cydelor.justshot.templateedit.view.AlbumLoadingDialog;
import com.cydelor.network.UrlUtils;
import com.cydelor.stickersdk.camera.BaseCameraView;
import com.melnetor.gallery.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditCameraActivityTest {

    @Test
    public void aTemplateOpensTheEditCameraWhoseAlbumWaitsForTheTemplateAndGoesOnPreviewingWhenItHasNoPackage() throws Exception {
        // The two cameras, ids "0" and "1", must be registered before any activity is built,
        // because the camera screen set up later reads them from the same shadow manager.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TemplateItem item = new TemplateItem();
        item.setResId(305);
        item.setResName("old");
        // The eighth TemplateExtra argument is the effect, the same slot initTypeOf fills. Here it
        // is "ageTrans", and the item gets no package URL, which is the case the test name
        // describes.
        item.setExtraObject(new TemplateExtra("3:4", null, 1, 0, null, null, "Old", "ageTrans",
                null, null, null, null, null));
        // The navigator's start is only recorded by the shadow and not launched, so the test
        // builds the camera itself from the captured intent.
        HomeNavigator.INSTANCE.openTemplateEditCamera(home, item);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateEditCameraActivity.class.getName(), opened.getComponent().getClassName());

        TemplateEditCameraActivity camera =
                Robolectric.buildActivity(TemplateEditCameraActivity.class, opened).setup().get();
        // The template isn't there yet, so the album waits behind the loading dialog; the template
        // has no package to fetch, so the dialog ends, nothing opens and the camera stays. Each tap tries again.
        for (int tap = 0; tap < 2; tap++) {
            // Reset inside the loop so the second tap is not swallowed by the throttle window the
            // first tap opened.
            CloudCropActivityTest.forgetTaps();
            camera.findViewById(R.id.iv_gallery).performClick();
            AlbumLoadingDialog dialog = (AlbumLoadingDialog) camera.getSupportFragmentManager()
                    .findFragmentByTag("AlbumLoadingDialog");
            assertTrue(dialog.getDialog().isShowing());
            // One second of main-looper time is enough for the dialog to end, and the next line
            // checks that the fragment is gone from the manager.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(null, camera.getSupportFragmentManager().findFragmentByTag("AlbumLoadingDialog"));
            // getNextStartedActivity returns null when nothing was started, so this checks that
            // the album did not open.
            assertEquals(null, shadowOf(camera).getNextStartedActivity());
            assertTrue(!camera.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPackageSentWithoutItsLengthIsFetchedAndTheAlbumOpens() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The package holds only a layout.json with an empty layer list, under template id 403,
        // which matches the item's res id below.
        byte[] pack = FxTemplateActivityTest.templatePackage("403", "layout.json", "{\"layers\":[]}");
        MockWebServer server = new MockWebServer();
        // The host streams the package in chunks, with no length.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only paths ending in .7z get the package, and anything else gets a 404. A
                // chunked body in 256-byte pieces goes out with chunked transfer encoding and no
                // Content-Length header.
                return request.getPath().endsWith(".7z")
                        ? new MockResponse().setChunkedBody(new Buffer().write(pack), 256)
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // resHost is a static field, so it is saved here and restored in finally; otherwise later
        // tests in the same JVM would still fetch from this server.
        String host = UrlUtils.resHost;
        UrlUtils.resHost = server.url("/").toString();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TemplateItem item = new TemplateItem();
            item.setResId(403);
            item.setResName("anime");
            // A relative path, joined to the server's root URL, so the request path ends in ".7z"
            // and the dispatcher serves the package.
            item.setPackageUrl("t/403.7z");
            item.setPackageSize(100000); // the list's size, which the package doesn't match
            item.setExtraObject(new TemplateExtra("3:4", null, 1, 0, null, null, "Anime", "ganStyle",
                    null, null, null, null, null));
            HomeNavigator.INSTANCE.openTemplateEditCamera(home, item);
            TemplateEditCameraActivity camera = Robolectric.buildActivity(TemplateEditCameraActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            CloudCropActivityTest.forgetTaps();
            camera.findViewById(R.id.iv_gallery).performClick();
            // next() is needed rather than a single read, because the download runs off the main
            // thread and the album only opens after it ends.
            assertEquals(GalleryActivityExtension.class.getName(), next(camera).getComponent().getClassName());
        } finally {
            UrlUtils.resHost = host;
            server.shutdown();
            // Cleared again here so this test's taps leave no throttle state behind, even on
            // failure.
            CloudCropActivityTest.forgetTaps();
        }
    }

    /** Runs the screen until it opens the next one. */
    private static Intent next(Activity screen) throws Exception {
        // Polls up to 200 rounds. Each round sleeps 20 ms of real time for background threads and
        // moves the main looper 50 ms, so the limit is about 4 s real and 10 s looper time. It
        // returns the first started intent, or fails on assertNotNull.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** The camera of the home list's template at position. */
    private static TemplateEditCameraActivity openCamera(HomeActivity home, int position) throws Exception {
        // Taps are cleared before the list click and again after it, so the camera's first tap is
        // not counted against the list tap.
        CloudCropActivityTest.forgetTaps();
        RecyclerView list = home.findViewById(R.id.rv);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        TemplateEditCameraActivity camera =
                Robolectric.buildActivity(TemplateEditCameraActivity.class, opened).setup().get();
        CloudCropActivityTest.forgetTaps();
        return camera;
    }

    /** The photo cropped, sent to the template's cloud edit, whose result is saved and shared. */
    private static void cropEditAndShare(Intent toCrop, int initType, Class<? extends Activity> editor, String name)
            throws Exception {
        // The intent must target the crop screen before it is built; the gallery path passes an
        // intent it has not checked yet.
        assertEquals(CloudCropActivity.class.getName(), toCrop.getComponent().getClassName());
        CloudCropActivity crop = Robolectric.buildActivity(CloudCropActivity.class, toCrop).setup().get();
        ViewGroup container = crop.findViewById(R.id.fl_crop_container);
        HomeActivityTest.waitFor(() -> container.getChildCount() > 0); // the photo, decoded off the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the face search
        CloudCropActivityTest.forgetTaps();
        // The done tap only counts after the face search has run, hence the two seconds of looper
        // time above.
        crop.findViewById(R.id.fl_crop_done_bg).performClick();
        Intent processing = next(crop);
        assertEquals(CloudProcessingActivity.class.getName(), processing.getComponent().getClassName());
        // The init type chosen at the camera must reach the processing screen unchanged: 6 for the
        // age template and 10 for the cartoon one.
        assertEquals(initType, processing.getIntExtra("KEY_INIT_TYPE", 0));
        Intent toEditor = CloudProcessingActivityTest.editorIntent(processing);
        assertEquals(editor.getName(), toEditor.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(editor, toEditor).setup().get();
        ImageView preview = edit.findViewById(R.id.preview);
        RecyclerView styles = edit.findViewById(R.id.rv_td_style_list); // save waits for the chosen style
        // The editor reads its picture and fills its style list off the main thread, so both are
        // awaited before the save.
        HomeActivityTest.waitFor(() -> preview.getDrawable() != null && styles.getAdapter().getItemCount() > 0);
        GalleryActivityTest.picture(edit, name);
        CloudProcessingActivityTest.saveAndShare(edit);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = EditorPanelsTest.ShadowFaceDetector.class)
    public void aTemplatesShotAndAlbumPickFetchItsPackageAndGoOnToItsCloudEditAndTheShareScreen() throws Exception {
        for (String id : new String[]{"0", "1"}) { // cameras that give 640x480 frames and pictures (the HAL's blob format)
            CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Each camera's stream map offers 640x480 for YUV_420_888 frames and for the picture
            // format the loop's comment names.
            shadowOf(lens).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                    .newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                    .addOutputSize(0x21, new Size(640, 480)).build());
            shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                    .addCamera(id, lens);
        }
        // The rows list is static and shared with other tests, so it is cleared before the one
        // photo row is added.
        GalleryActivityTest.DeviceMediaStore.rows.clear();
        GalleryActivityTest.DeviceMediaStore.rows.add(new Object[]{1L, CloudCropActivityTest.photo(), "9", "DCIM", "image/jpeg", 1000L});
        // Registers the media store provider under the "media" authority before the album queries
        // it.
        Robolectric.setupContentProvider(GalleryActivityTest.DeviceMediaStore.class, "media");
        // Grants READ_MEDIA_IMAGES up front so the album can read the row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String host = UrlUtils.resHost;
        MockWebServer server = HomeActivityTest.templateHost(true);
        // The whole client base URL is pointed at the template host here, and finally restores
        // both it and resHost.
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            RecyclerView list = home.findViewById(R.id.rv);
            // The list must hold its four templates before the taps below; positions 1 and 2 are
            // used.
            HomeActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 4);

            // The age template's shot: its package is fetched behind the loading dialog, then the photo goes on.
            TemplateEditCameraActivity camera = openCamera(home, 1);
            // The camera view is the first child of fl_container, and the shutter is tapped only
            // once it reports previewing.
            BaseCameraView preview = (BaseCameraView) ((ViewGroup) camera.findViewById(R.id.fl_container)).getChildAt(0);
            HomeActivityTest.waitFor(preview::isPreviewing);
            assertTrue(preview.isPreviewing());
            GalleryActivityTest.picture(camera, "template-camera");
            camera.findViewById(R.id.ll_take_photo).performClick();
            Intent toCrop = next(camera);
            // After the shot has gone on, the folder in the camera intent's key_path must hold the
            // unpacked layout.json.
            assertTrue(new File(camera.getIntent().getStringExtra("key_path"), "layout.json").isFile());
            // Init type 6 and AgeEditActivity match the mapping checked for "ageTrans" in
            // theTemplateEffectPicksTheCloudEdit.
            cropEditAndShare(toCrop, 6, AgeEditActivity.class, "template-age");

            // The cartoon template's album: the template is set up once its package is there, then the album opens.
            camera = openCamera(home, 2);
            camera.findViewById(R.id.iv_gallery).performClick();
            // next() waits here because the album opens only after the template is set up from its
            // package.
            Intent toGallery = next(camera);
            assertEquals(GalleryActivityExtension.class.getName(), toGallery.getComponent().getClassName());
            GalleryActivityExtension gallery =
                    Robolectric.buildActivity(GalleryActivityExtension.class, toGallery).setup().visible().get();
            RecyclerView photos = ((GalleryLayoutEx) ((ViewGroup) gallery.findViewById(
                    com.cydelor.gallery.R.id.fm_gallerylayout)).getChildAt(0)).getPhotoLayout();
            HomeActivityTest.waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null);
            // Picks the first photo, which is the single row added to the media store above.
            photos.findViewHolderForAdapterPosition(0).itemView.findViewById(com.cydelor.gallery.R.id.gallery_photo)
                    .performClick();
            HomeActivityTest.waitFor(() -> false);
            gallery.findViewById(com.cydelor.gallery.R.id.ibtn_editor).performClick();
            // Init type 10 agrees with the "ganStyle" and "whole_cartoon" rows of the effect
            // mapping test.
            cropEditAndShare(shadowOf(gallery).getNextStartedActivity(), 10, GlobalCartoonEditActivity.class,
                    "template-cartoon");
        } finally {
            UrlUtils.resHost = host;
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            server.shutdown();
            CloudCropActivityTest.forgetTaps(); // this test's clock ran far ahead of the next one's
        }
    }

    /**
     * Sets the item as the current template on the shared TemplateEditManager. The helper below is
     * built from nulls and 0, so the init type compared comes from that template.
     */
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
        // Two effects, "ganStyle" and "whole_cartoon", map to the same cloud edit, 10.
        assertEquals(10, initTypeOf("ganStyle"));
        assertEquals(10, initTypeOf("whole_cartoon"));
        assertEquals(5, initTypeOf("cartoon3d"));
    }
}
