/*
 * Robolectric tests that drive CameraActivity from its entry points (direct intent, home
 * navigator, push tap, challenge launcher, chat) and check menus, stickers, filters, beauty and
 * shots. Fake cameras are registered on the shadow CameraManager before any activity is built, and
 * the sizes field decides whether they report frame sizes and so can preview. waitFor advances the
 * main looper and sleeps so background work, such as server calls, cache reads or capture, can
 * finish before assertions. Sticker tests point UrlUtils at a MockWebServer and reset the
 * ShopResourceServer singleton so the camera builds a new one, restoring both in finally blocks.
 * Tests that change shared prefs or caches undo those changes the same way.
 */
package com.cydelor.justshot.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.menu.BeautyManager;
import com.melnetor.gallery.GalleryActivityTest;
import com.cydelor.justshot.menu.FilterListView;
import com.cydelor.justshot.menu.FilterMenu;
import com.cydelor.justshot.menu.StickerAdapter;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.shop.cache.CacheUtil;
import com.cydelor.network.UrlUtils;
import com.cydelor.push.MyFirebaseMessagingService;
import com.cydelor.shop.server.ShopResourceServer;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.util.AppPrefs;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sweetsnap.lite.snapchat.R;

/**
 * JUnit makes a new instance for each test, so sizes starts false in every test unless that test
 * sets it before adding cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /** Whether the cameras tell their frame sizes, without which none opens. */
    private boolean sizes;

    /** A phone with a back and a front camera. */
    private void addCameras() {
        // Cameras must be in the application's camera service before the activity is built, which
        // is why every opener calls this first.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Without a stream configuration map the characteristics report no output sizes, which
            // is the case that aShotThatFailsOpensNoEditor relies on.
            if (sizes) {
                // Both formats get 640x480, the frame size that openWorkingCameraFromHome promises
                // to its callers.
                Shadows.shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                        .addOutputSize(0x21 /* the HAL's blob format, in which JPEG comes */, new Size(640, 480)).build());
            }
            Shadows.shadowOf(cameras).addCamera(id, camera);
        }
    }

    /** The camera on the tab the home screen opens it on. */
    private CameraActivity openCamera() {
        addCameras();
        // The tab extra with value 1 picks the start tab; setup then runs create, start, resume
        // and makes the activity visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("defualt_tab_key", 1);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private CameraActivity openFromHome() {
        addCameras();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // What the camera button runs (HomeActivityTest taps it; its tap window is shared by all tests).
        HomeNavigator.INSTANCE.openCamera(home);
        // getNextStartedActivity pops the recorded intent, so it is read once; the assert ensures
        // the navigator asked for the camera before that intent is reused to build it.
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterPickedInTheMenuBecomesTheCamerasFilter() throws Exception {
        CameraActivity camera = openFromHome();
        assertTrue(camera.findViewById(R.id.camera_main_menu).isShown());
        // Opened from home, the main menu must use the style of the activity's default tab.
        assertEquals(camera.getDefaultTab(), camera.getCameraMenu().getMainMenu().getStyle());

        // The tap posts its menu switch to the main looper, so the looper is idled before the
        // filter menu is checked.
        camera.findViewById(R.id.main_filter).performClick();
        ShadowLooper.idleMainLooper();
        FilterMenu filterMenu = camera.findViewById(R.id.camera_filter_menu);
        assertTrue(filterMenu.isShown());

        // The filter list fills through delayed tasks; without running them the RecyclerView has
        // no child and getChildAt(0) would be null.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        FilterListView list = camera.findViewById(R.id.filter_list);
        // A tap on the first item must make the menu's first filter the controller's current
        // filter.
        list.getmRecyclerView().getChildAt(0).performClick();
        assertEquals(filterMenu.getFilters().get(0), camera.getController().getCurrentFilter());
        ShadowLooper.idleMainLooper();
        // Saves a screenshot of the camera with the chosen filter under this name.
        GalleryActivityTest.picture(camera, "camera-filter");
    }

    @Test
    public void videoTabRecordsWithSoundAndSpeedControls() {
        CameraActivity camera = openCamera();
        assertFalse(camera.findViewById(R.id.top_speed).isShown());

        camera.findViewById(R.id.style_video).performClick();
        // Shot mode 0 is the video mode here; the contest test shows that 1 is Photo.
        assertEquals(0, camera.getController().getShotMode());
        // The video tab shows mute and speed controls and hides collage, which it does not offer.
        assertTrue(camera.findViewById(R.id.top_mute).isShown());
        assertTrue(camera.findViewById(R.id.top_speed).isShown());
        assertFalse(camera.findViewById(R.id.top_collage).isShown());
    }

    /** An FCM notification message with these data pairs reaches the app's messaging service; its notification is tapped. */
    private static void tapPush(String... data) throws Exception {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "SweetSnap");
        fcm.putString("viewType", "1");
        // The varargs are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            fcm.putString(data[i], data[i + 1]);
        }
        // The service is created by Robolectric and the message is passed straight to
        // onMessageReceived, which posts the notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        ShadowLooper.idleMainLooper();
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first posted notification's content intent acts as the tap; it relies on
        // this push being the only notification posted in the test.
        Shadows.shadowOf(notes).getAllNotifications().get(0).contentIntent.send();
        // Idling again lets the activity start from the PendingIntent be recorded on the
        // application shadow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTappedFilterPushBringsTheCameraBackWithThatFilter() throws Exception {
        addCameras();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("defualt_tab_key", 1);
        // Built and then paused, the camera stands for an app left in the background when the push
        // arrives.
        ActivityController<CameraActivity> away = Robolectric.buildActivity(CameraActivity.class, open).setup().pause();

        tapPush("type", "showFilter", "filterName", "Girly");
        // The push starts its activity from the application context, so the intent is read from
        // the application shadow, not from the camera.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // Delivering the intent as a new intent to the same paused camera and then resuming checks
        // that the existing activity takes the filter.
        CameraActivity camera = away.newIntent(started).resume().get();
        // The pushed name must reach both the controller's filter and the on-screen filter label.
        assertEquals("Girly", camera.getController().getCurrentFilter().getEnglishName());
        assertEquals("Girly", ((android.widget.TextView) camera.findViewById(R.id.camera_filter_name)).getText().toString());
    }

    @Test
    public void aTappedStickerPushOpensTheStickerPanelOfTheCameraInUseOnThePushedScene() throws Exception {
        // Offline with the bundled cache, scene 150 and sticker 1 exist without any server.
        readCachedScenesOffline();
        CameraActivity camera = openCamera();
        tapPush("type", "showSticker", "sceneId", "150", "resId", "1");
        // No activity is started because the camera is already open; the push is handled inside
        // it.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // 300 ms of main-looper time lets the sticker menu open before it is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(camera.getCameraMenu().isStickerMenuShowing());
        // Once the scenes are read the pager turns to HOT (after "MY"), whose page holds the pushed sticker.
        androidx.viewpager.widget.ViewPager pager = camera.findViewById(R.id.sticker_pager);
        waitFor(() -> pager.getCurrentItem() == 1 && stickerPage(camera, 150) != null);
        // Position 0 of the HOT page holds the cutout item (see the cached-scenes test), so the
        // pushed resId 1 must sit at position 1.
        assertEquals(1, ((StickerAdapter) stickerPage(camera, 150).getAdapter()).getItem(1).getRes_id());
    }

    @Test
    public void aSceneListInAnotherOrderKeepsEachScenesStickersOnItsOwnPage() {
        CameraActivity camera = openCamera();
        StickerMenu menu = camera.findViewById(R.id.camera_sticker_menu);
        // The menu is shown directly, without the sticker button, so scenes and stickers can be
        // fed to it by hand.
        menu.setVisibility(android.view.View.VISIBLE);
        Scene my = new Scene(-1, "MY", "local_scene_icon", 0);
        Scene hot = new Scene(150, "HOT", "", 0);
        Scene pets = new Scene(7, "Pets", "", 0);
        menu.showScenes(java.util.Arrays.asList(my, hot, pets), false);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The server lists the same scenes in another order; then HOT's stickers come in.
        menu.showScenes(java.util.Arrays.asList(my, pets, hot), false);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Stickers are delivered for Pets and for HOT after the reorder, and each page's adapter
        // is later matched by scene id.
        menu.showStickers(java.util.Collections.singletonList(new Sticker(2, null, null, 0, null)), pets, false);
        menu.showStickers(java.util.Collections.singletonList(new Sticker(5, null, null, 0, null)), hot, false);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The pager shows MY and, next to it, Pets with its own stickers; HOT's page is further on.
        ViewGroup pager = camera.findViewById(R.id.sticker_pager);
        // Collects the scene id of each page the pager has created; with MY current, the page next
        // to it (Pets) exists and HOT, two pages away, does not.
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            shown.add(((StickerAdapter) grid.getAdapter()).getSceneId());
        }
        assertTrue(shown.contains(7));
        assertFalse(shown.contains(150));
    }

    @Test
    public void theRecommendedStickerIsMarkedShownWhenTheStickerMenuOpensAndStaysForIt() throws Exception {
        com.cydelor.shop.server.response.StickerMessage today = new com.cydelor.shop.server.response.StickerMessage();
        // An enabled recommendation dated today makes the camera mark one as pending when it
        // opens.
        today.setDay(com.cydelor.util.DateUtils.getToday());
        today.setEnable(true);
        com.cydelor.AppConfig.getInstance().putObject("sticker_recommend", today);
        try {
            CameraActivity camera = openCamera();
            // Waits for the pending flag before the sticker button is tapped, since the flag is
            // set off the main flow.
            waitFor(com.cydelor.justshot.camera.CameraPrefs::isRecommendPending);
            camera.findViewById(R.id.main_sticker).performClick();
            // Stored as shown, so it is not offered again; still cached for the sticker menu.
            assertFalse(com.cydelor.AppConfig.getInstance().getObject("sticker_recommend", com.cydelor.shop.server.response.StickerMessage.class).isEnable());
            assertEquals(android.view.View.VISIBLE, camera.findViewById(R.id.main_recommend).getVisibility());
        } finally {
            // The recommend entry in the shared sticker cache is removed even when an assertion
            // fails, so later tests do not see it.
            StickerCache.getInstance().remove("recommend");
        }
    }

    @Test
    public void backClosesAnOpenPanelBeforeLeaving() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.main_beauty).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.findViewById(R.id.camera_beauty_menu).isShown());

        // The first back only closes the beauty panel and keeps the activity.
        camera.onBackPressed();
        assertFalse(camera.findViewById(R.id.camera_beauty_menu).isShown());
        assertFalse(camera.isFinishing());

        // With no panel open, back finishes the activity.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    /** The camera from home on a phone whose cameras give 640x480 frames, once its preview runs. */
    private CameraActivity openWorkingCameraFromHome() throws Exception {
        // Set before openFromHome so that its addCameras registers cameras with frame sizes.
        sizes = true;
        CameraActivity camera = openFromHome();
        // The preview starts asynchronously, so it is polled rather than checked once.
        waitFor(() -> camera.getCameraControlView().isPreviewing());
        return camera;
    }

    /** Taps the shutter; the picture that the photo editor is opened on. */
    private static Bitmap shoot(CameraActivity camera) {
        camera.findViewById(R.id.camera_record).performClick();
        ShadowLooper.idleMainLooper();
        // The shutter opens the photo editor with the saved file path in file_path, and decoding
        // that file gives the captured frame.
        Intent editor = Shadows.shadowOf(camera).getNextStartedActivity();
        assertEquals(com.cydelor.justshot.StPhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // decodeFile returns null for a missing or undecodable file, so a caller then fails on
        // getPixel.
        return BitmapFactory.decodeFile(editor.getStringExtra("file_path"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoShotFromTheHomeCameraOpensInThePhotoEditor() throws Exception {
        CameraActivity camera = openWorkingCameraFromHome();
        GalleryActivityTest.picture(camera, "camera");
        camera.findViewById(R.id.camera_record).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = Shadows.shadowOf(camera).getNextStartedActivity();
        assertEquals(com.cydelor.justshot.StPhotoEditorActivity.class.getName(), open.getComponent().getClassName());
        // A non-empty file shows the JPEG was written before the editor was asked to open it.
        assertTrue(new File(open.getStringExtra("file_path")).length() > 0);

        // The editor is built from the camera's own intent, so it opens the file that was just
        // shot.
        com.cydelor.justshot.StPhotoEditorActivity editor = Robolectric.buildActivity(com.cydelor.justshot.StPhotoEditorActivity.class, open).setup().get();
        GalleryActivityTest.picture(editor, "camera-shot-in-photo-editor");
        assertFalse(editor.isFinishing());
        // The editor's ImageView must hold a BitmapDrawable made from the shot.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) editor.findViewById(R.id.iv_show)).getDrawable()).getBitmap();
        // The camera's picture: a dark square in one quarter of a lighter frame.
        int w = shown.getWidth();
        int h = shown.getHeight();
        // Samples each quarter one eighth in from two edges; for a 640x480 picture these are
        // (80,60), (560,60), (80,420) and (560,420).
        int[] corners = {shown.getPixel(w / 8, h / 8), shown.getPixel(w * 7 / 8, h / 8), shown.getPixel(w / 8, h * 7 / 8), shown.getPixel(w * 7 / 8, h * 7 / 8)};
        int light = 0;
        for (int c : corners) {
            // The largest green value of the four corners is taken as the frame's light level.
            light = Math.max(light, Color.green(c));
        }
        int dark = 0;
        for (int c : corners) {
            // A corner counts as dark when its green is more than 25 below that level; exactly one
            // dark corner matches the one dark square, and rules out a blank or uniform picture.
            dark += Color.green(c) < light - 25 ? 1 : 0;
        }
        assertEquals(1, dark);
    }

    @Test
    public void aShotThatFailsOpensNoEditor() {
        CameraActivity camera = openCamera(); // its cameras give no sizes, so none opens
        camera.findViewById(R.id.camera_record).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whiteningSetInTheBeautyPanelLightensTheShot() throws Exception {
        CameraActivity camera = openWorkingCameraFromHome();
        // Pixel (2,2) near the top-left corner is compared before and after, with its green
        // channel as the brightness measure.
        int before = Color.green(shoot(camera).getPixel(2, 2));

        camera.findViewById(R.id.main_beauty).performClick();
        ShadowLooper.idleMainLooper();
        // The beauty mode list fills through delayed tasks, so position 1 has a view holder to
        // tap.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        RecyclerView modes = ((FilterListView) camera.findViewById(R.id.beauty_mode_list)).getmRecyclerView();
        modes.findViewHolderForAdapterPosition(1).itemView.performClick(); // whitening
        SeekBar level = camera.findViewById(R.id.beauty_level);
        // A down and an up at the right end of the seekbar, sharing one event time, drag it to its
        // maximum, asserted as 100.
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            level.dispatchTouchEvent(MotionEvent.obtain(t, t, action, level.getWidth() - 1, level.getHeight() / 2f, 0));
        }
        try {
            assertEquals(100, level.getProgress());
            ShadowLooper.idleMainLooper();
            GalleryActivityTest.picture(camera, "camera-beauty");
            // The whitening mode must count as changed before the second shot is taken.
            assertTrue(BeautyManager.BeautyMode.WHITE.isChanged());

            int after = Color.green(shoot(camera).getPixel(2, 2));
            // Whitening must raise green by more than 30, so a value of 120 before needs above 150
            // after; the message shows both values on failure.
            assertTrue(before + " -> " + after, after > before + 30);
        } finally { // the settings outlive the test
            // Puts the stored whitening level back to its default and clears the changed flag.
            com.cydelor.util.AppPrefs.setIntByKey("WHITE", BeautyManager.BeautyMode.WHITE.getDefaultLevel());
            BeautyManager.BeautyMode.WHITE.change(false);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChallengesStickerContestOpensTheCameraOnPhotoWithItsStickerAndGetsThePhotoBack() throws Exception {
        // The server lists sticker 31 with a working package.
        MockWebServer server = serveStickers(31);
        try {
            android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // The launcher starts the camera for a result with sticker 31 as its argument, read
            // from the host's started-for-result record.
            com.cydelor.challenge.ChallengeLauncher.openCameraSticker(host, 31, 3);
            Intent started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());

            // Sizes are set and cameras added only after the launcher ran, so the camera built
            // from its intent can preview.
            sizes = true;
            addCameras();
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
            assertEquals(1, camera.getController().getShotMode()); // Photo
            // The sticker panel opens on HOT; once the server lists the contest's sticker it is downloaded and set.
            waitFor(() -> StickerCache.getInstance().selectedId == 31 && camera.getCameraControlView().isPreviewing());
            assertTrue(camera.getCameraMenu().isStickerMenuShowing());
            // The face path comes from the Config inside the downloaded zip, placed under
            // stickerDir/31.
            assertEquals(com.cydelor.AppConfig.stickerDir + "/31/face", cameraSticker(camera));
            // The pressed overlay on the HOT page's tile marks 31 as the chosen sticker.
            assertTrue(tile(camera, 31).findViewById(R.id.iv_sticker_pressed).isShown());
            GalleryActivityTest.picture(camera, "camera-contest-sticker");

            camera.findViewById(R.id.camera_record).performClick();
            ShadowLooper.idleMainLooper();
            // Started for a result, the shutter finishes the camera with the photo instead of
            // opening the editor.
            assertTrue(camera.isFinishing());
            Intent result = Shadows.shadowOf(camera).getResultIntent();
            assertTrue(new File(result.getData().getPath()).length() > 0);
            // The result carries the photo as a file uri and the sticker id as a string extra.
            assertEquals("31", result.getStringExtra("sticker_id"));
        } finally {
            stopServing(server);
        }
    }

    /**
     * Polls up to 300 times; each round advances the main looper 20 ms of fake time and sleeps 10
     * ms of real time so background threads can post, about 3 s at most. The final assert fails
     * the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The sticker grid of the given scene's page in the sticker menu's pager, or null. */
    private static RecyclerView stickerPage(CameraActivity camera, int sceneId) {
        ViewGroup pager = camera.findViewById(R.id.sticker_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            // A page counts only once its grid has more than one child, so a page with only its
            // first tile gives null and callers keep waiting.
            if (((StickerAdapter) grid.getAdapter()).getSceneId() == sceneId && grid.getChildCount() > 1) {
                return grid;
            }
        }
        return null;
    }

    /** The tile of the given sticker on the HOT page, or null. */
    private static android.view.View tile(CameraActivity camera, int id) {
        RecyclerView page = stickerPage(camera, 150);
        StickerAdapter stickers = page == null ? null : (StickerAdapter) page.getAdapter();
        // Walks the adapter until getItem returns null at the end; items without a view holder,
        // such as those off screen, are skipped.
        for (int i = 0; stickers != null && stickers.getItem(i) != null; i++) {
            RecyclerView.ViewHolder shown = page.findViewHolderForAdapterPosition(i);
            if (stickers.getItem(i).getRes_id() == id && shown != null) {
                return shown.itemView;
            }
        }
        return null;
    }

    /** The face sticker that the camera's sticker loader took from the chosen folder's Config. */
    private static String cameraSticker(CameraActivity camera) {
        // Reads the private fields stickerHelper and then sticker by reflection, so renaming
        // either breaks this helper.
        Object snippet = ReflectionHelpers.getField(ReflectionHelpers.getField(camera.getCameraControlView(), "stickerHelper"), "sticker");
        // Resource path 0 of the effect parameters is where the camera keeps the face sticker
        // path.
        return ((com.cydelor.render.param.EffectParam) ReflectionHelpers.getField(snippet, "param")).getResPath(0);
    }

    /**
     * A local server, as the camera's shop and resource host, listing HOT with the given stickers;
     * each package pkg/ID.zip holds the folder ID with its Config; a negative id's package first
     * answers 404, then a file that is no zip. Shared storage reads as mounted, as on a phone.
     */
    private MockWebServer serveStickers(int... ids) throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Paths still to fail; each is removed once served, so each failure happens only once.
        java.util.Set<String> broken = new java.util.HashSet<>();
        StringBuilder list = new StringBuilder();
        MockWebServer server = new MockWebServer();
        server.start();
        for (int id : ids) {
            // The list is escaped because it travels as a string inside the data field; ids are
            // written as absolute values, so -22 gives res_id 22 and package pkg/22.zip.
            list.append(list.length() == 0 ? "" : ",").append(String.format("{\\\"res_id\\\":%d,\\\"res_thumb\\\":\\\"%s\\\",\\\"res_package\\\":\\\"pkg/%d.zip\\\"}",
                    Math.abs(id), server.url("/t.png"), Math.abs(id)));
            if (id < 0) {
                // For -22 this adds /pkg/22.zip404 and /pkg/22.zip; the 404 key is checked first,
                // so the first fetch gets 404 and the second gets the body that is not a zip.
                broken.addAll(java.util.Arrays.asList("/pkg/" + -id + ".zip", "/pkg/" + -id + ".zip404"));
            }
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if ("/listAllSceneV3".equals(path)) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":\"[{\\\"scene_id\\\":150,\\\"scene_name\\\":\\\"HOT\\\"}]\"}");
                } else if ("/listResourceV3".equals(path)) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":\"[" + list + "]\"}");
                } else if (!path.startsWith("/pkg/") || broken.remove(path + 404)) {
                    return new MockResponse().setResponseCode(404);
                } else if (broken.remove(path)) {
                    return new MockResponse().setBody("no zip");
                }
                okio.Buffer zip = new okio.Buffer();
                try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip.outputStream())) {
                    // substring(5, length - 4) strips /pkg/ and .zip, so /pkg/21.zip holds the
                    // entry 21/Config.
                    out.putNextEntry(new java.util.zip.ZipEntry(path.substring(5, path.length() - 4) + "/Config"));
                    // The Config names face as the sticker, which the camera resolves to
                    // stickerDir/ID/face.
                    out.write("{\"sticker\":\"face\"}".getBytes());
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                return new MockResponse().setBody(zip);
            }
        });
        // Both the API base and the resource host point at the server, so scene lists and packages
        // come from it.
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        UrlUtils.resHost = server.url("/").toString();
        ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null); // a new process: the camera makes it
        return server;
    }

    /**
     * Captured when the test instance is made, before any serveStickers call, so stopServing can
     * put the original host back.
     */
    private final String resHost = UrlUtils.resHost;

    private void stopServing(MockWebServer server) throws Exception {
        // Restores the default base and host and drops the singleton so later tests build it
        // against the defaults.
        UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
        UrlUtils.resHost = resHost;
        ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null);
        server.shutdown();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aServerStickerTappedInTheCameraIsDownloadedSelectedAndSetOnTheCamera() throws Exception {
        // Sticker 21 downloads at once; 22 fails twice and then downloads.
        MockWebServer server = serveStickers(21, -22);
        try {
            CameraActivity camera = openFromHome();
            camera.findViewById(R.id.main_sticker).performClick();
            ViewGroup sceneTabs = camera.findViewById(R.id.sticker_scene_list);
            // Two scene tabs: the local MY and the server's HOT.
            waitFor(() -> sceneTabs.getChildCount() == 2);
            sceneTabs.getChildAt(1).performClick();
            waitFor(() -> tile(camera, 22) != null);

            tile(camera, 21).performClick();
            waitFor(() -> StickerCache.getInstance().selectedId == 21);
            assertEquals(com.cydelor.AppConfig.stickerDir + "/21/face", cameraSticker(camera));
            ShadowLooper.idleMainLooper();
            GalleryActivityTest.picture(camera, "camera-server-sticker");

            // 22's package answers 404, then no zip: each time its tile ends failed and 21 stays; a tap again fetches it.
            for (int i = 0; i < 2; i++) {
                tile(camera, 22).performClick();
                waitFor(() -> "3".equals(StickerCache.getInstance().getStickerState(22)));
                // A failed fetch must leave the earlier selection, 21, in place.
                assertEquals(21, StickerCache.getInstance().selectedId);
            }
            // The third tap gets a real zip, so 22 becomes selected and set on the camera.
            tile(camera, 22).performClick();
            waitFor(() -> StickerCache.getInstance().selectedId == 22);
            assertEquals(com.cydelor.AppConfig.stickerDir + "/22/face", cameraSticker(camera));
            // The last sticker path stores the folder itself, without the face part.
            assertEquals(com.cydelor.AppConfig.stickerDir + "/22", AppPrefs.getLastStickerPath());
        } finally {
            stopServing(server);
        }
    }

    private static void readCachedScenesOffline() throws InterruptedException {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so scenes come from the cache
        // rather than a server.
        Shadows.shadowOf(net).setActiveNetworkInfo(null);
        // What ShopResourceServer runs once per process: the sticker cache is cleared and filled
        // with the scenes and stickers bundled in assets/cache.
        CacheUtil.clearCache();
        waitFor(() -> CacheUtil.getCachedStickers() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerOfTheSceneShownInTheStickerMenuIsAppliedFromItsPage() throws Exception {
        readCachedScenesOffline();
        CameraActivity camera = openFromHome();
        camera.findViewById(R.id.main_sticker).performClick();
        StickerMenu menu = camera.getCameraMenu().getStickerMenu();
        ViewGroup sceneTabs = camera.findViewById(R.id.sticker_scene_list);
        // The repository reads the cached scenes; the menu puts the local "MY" scene before them.
        waitFor(() -> menu.stickersReady && menu.isShowing() && sceneTabs.getChildCount() == 2);

        // Tab 1 is HOT, after MY.
        sceneTabs.getChildAt(1).performClick();
        waitFor(() -> stickerPage(camera, 150) != null);
        // HOT: the cutout, the stickers that ship with the app, then the cached ones.
        StickerAdapter hot = (StickerAdapter) stickerPage(camera, 150).getAdapter();
        assertEquals(-4100, hot.getItem(0).getRes_id());
        assertEquals(1, hot.getItem(1).getRes_id());
        assertEquals(7, hot.getItem(4).getRes_id());

        GalleryActivityTest.picture(camera, "camera-stickers");
        // Tapping a bundled sticker selects it at once, with no download, so the asserts need no
        // wait.
        stickerPage(camera, 150).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, StickerCache.getInstance().selectedId);
        // A bundled sticker's path is its asset bundle, not a folder under stickerDir.
        assertEquals("sticker/1.bundle", AppPrefs.getLastStickerPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStickerMenuListsTheScenesOfTheConfiguredServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the scene list is served; every other path answers 404.
                return "/listAllSceneV3".equals(request.getPath())
                        ? new MockResponse().setBody("{\"code\":200,\"data\":\"[{\\\"scene_id\\\":150,\\\"scene_name\\\":\\\"HOT\\\"},{\\\"scene_id\\\":300,\\\"scene_name\\\":\\\"Party\\\"}]\"}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null); // a new process: the camera makes it
        try {
            CameraActivity camera = openFromHome();
            // Opening the camera must keep the base URL that the test configured.
            assertEquals(server.url("/").toString(), UrlUtils.getInstance().getBaseUrl());
            // The bundled cache must be filled before the sticker menu opens.
            waitFor(() -> CacheUtil.getCachedStickers() != null);
            camera.findViewById(R.id.main_sticker).performClick();
            ViewGroup sceneTabs = camera.findViewById(R.id.sticker_scene_list);
            // The cached HOT scene first, then the server's list (after the local "MY").
            waitFor(() -> sceneTabs.getChildCount() == 3);
            assertEquals("Party", ((TextView) sceneTabs.getChildAt(2)).getText().toString());
            assertTrue(sceneTabs.getChildAt(0).isSelected()); // the page shown, MY, stays highlighted after the rebuild
            GalleryActivityTest.picture(camera, "camera-server-scenes");
        } finally {
            // Restores the base URL and drops the singleton even when an assertion fails, so later
            // tests reach the defaults.
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null);
            server.shutdown();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scenesThatTheServerSendsAsNoListLeaveTheCachedScenesInTheStickerMenu() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // One scene where the list of scenes belongs.
                return "/listAllSceneV3".equals(request.getPath())
                        ? new MockResponse().setBody("{\"code\":200,\"data\":\"{\\\"scene_id\\\":300,\\\"scene_name\\\":\\\"Party\\\"}\"}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null); // a new process: the camera makes it
        try {
            CameraActivity camera = openFromHome();
            waitFor(() -> CacheUtil.getCachedStickers() != null);
            camera.findViewById(R.id.main_sticker).performClick();
            ViewGroup sceneTabs = camera.findViewById(R.id.sticker_scene_list);
            // The request count shows that the server was asked, while two tabs show that the
            // cached scenes were loaded.
            waitFor(() -> server.getRequestCount() > 0 && sceneTabs.getChildCount() == 2);
            for (int i = 0; i < 30; i++) { // the server's answer reaches the camera
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // MY and the cached HOT, which stays cached.
            assertEquals(2, sceneTabs.getChildCount());
            assertEquals("HOT", ((TextView) sceneTabs.getChildAt(1)).getText().toString());
            // The malformed answer must leave the cached scene JSON in place.
            assertTrue(CacheUtil.getSceneJson().contains("HOT"));
        } finally {
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            ReflectionHelpers.setStaticField(ShopResourceServer.class, "instance", null);
            server.shutdown();
        }
    }

    @Test
    public void aPhotoTakenFromTheChatGoesToTheChatsImagePreview() {
        com.cydelor.challenge.config.UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        com.cydelor.challenge.user.UserBaseInfo me = new com.cydelor.challenge.user.UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        // A signed-in user is set before the chat opens.
        com.cydelor.challenge.config.UserManager.getInstance().onUserSwitched(me);
        com.cydelor.challenge.chat.ChatActivity.ActivityBundleInfo info = new com.cydelor.challenge.chat.ChatActivity.ActivityBundleInfo();
        info.uid = "u2";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.cydelor.challenge.chat.ChatActivity.class).putExtra("Activity_Info", info);
        com.cydelor.challenge.chat.ChatActivity chat = Robolectric.buildActivity(com.cydelor.challenge.chat.ChatActivity.class, open).setup().get();
        // The camera permission is granted before the tap so the chat starts the camera for a
        // result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        chat.findViewById(R.id.ll_camera).performClick();
        Intent started = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());

        addCameras();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        // The saved photo path is passed straight in without a capture, and the camera sets it as
        // its result.
        camera.onPhotoSaved("/tmp/chat.jpg");
        // The camera's result is handed back to the chat by hand, which then opens its image
        // preview.
        Shadows.shadowOf(chat).receiveResult(started, android.app.Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
        Intent preview = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(com.cydelor.challenge.push.im.emoji.ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Logging out clears the user set at the start so later tests do not see it.
        com.cydelor.challenge.config.UserManager.getInstance().logout(chat);
    }
}
