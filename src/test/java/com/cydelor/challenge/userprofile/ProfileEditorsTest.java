/*
 * Exercises each profile editor screen from the intent its opener builds, with a MockWebServer
 * standing in for the backend. setUp points the API at the server and logs in a fixed user with
 * name, gender, head image and birth time. tearDown clears the user copy, logs out and resets the
 * URL, so no test sees another test's user. Replies arrive off the main thread, so tests either
 * wait with waitFor or block on takeRequest with a timeout. Child screens started for result are
 * built from the recorded intent, and their results are handed back to the parent by hand.
 */
package com.cydelor.challenge.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.profile.PhotoUploadActivity;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.util.HoroscopeManager;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.editor.util.ImageUtil;
import com.cydelor.login.server.LoginResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The profile editors, opened with the intents their openers build, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * A plain activity that acts as the caller of every editor and is the activity logout is given
     * in tearDown.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any screen is built, so the requests those screens make reach the local
        // server.
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        me.userName = "Ann";
        me.gender = 1;
        me.headImg = "https://img.example/a.jpg";
        // The horoscope test below expects the sign that belongs to this birth time.
        me.birthTime = 631152000000L;
        UserManager.getInstance().onLogin(me);
        UserManager.getInstance().clearUserInfoCopy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().clearUserInfoCopy();
        UserManager.getInstance().logout(host);
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    /**
     * Sleeps 20 ms and idles the main looper up to 250 times, about five seconds, and stops as
     * soon as the condition holds. It never fails on a timeout; the assertion that follows reports
     * it instead.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theEditorShowsTheSignAndSavesARename() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // POST requests succeed with empty data while every other request gets a 404 code,
                // so only writes succeed.
                return new MockResponse().setBody("POST".equals(r.getMethod()) ? "{\"code\":200,\"data\":{}}" : "{\"code\":404}");
            }
        });
        UserManager.getInstance().saveProfile(new UserProfileInfo());
        // The signs load on a thread of the challenge start.
        waitFor(() -> !HoroscopeManager.getInstance().getHoroscopeText(1, 1).isEmpty());
        // need_get_server_data is passed as false, and startActivityForResult records the intent,
        // so the editor is built from exactly what was sent.
        host.startActivityForResult(new Intent(host, ProfileEditActivity.class).putExtra("need_get_server_data", false), 1);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Checked against the birth time given at login in setUp, with the sign wrapped in
        // parentheses.
        assertEquals("(Capricorn)", ((TextView) edit.findViewById(R.id.tv_profile_edit_horoscope)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_name_input)).setText("Bea");
        edit.findViewById(R.id.tv_title_bar_right).performClick();
        // The editor finishes only after the save round trip, so the test waits for that before
        // reading the result code and the renamed current user.
        waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Bea", UserManager.getInstance().getCurrentUser().userName);
    }

    @Test
    public void aClearedInvalidEducationNoLongerBlocksSaving() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setBody("POST".equals(r.getMethod()) ? "{\"code\":200,\"data\":{}}" : "{\"code\":404}");
            }
        });
        UserManager.getInstance().saveProfile(new UserProfileInfo());
        host.startActivityForResult(new Intent(host, ProfileEditActivity.class).putExtra("need_get_server_data", false), 1);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        EditText education = edit.findViewById(R.id.et_education);
        // Text with a punctuation mark is entered and then cleared. The save must still go
        // through, so clearing the field has to drop the earlier invalid state.
        education.setText("Oxford!");
        education.setText("");
        ((EditText) edit.findViewById(R.id.edt_name_input)).setText("Bea");
        edit.findViewById(R.id.tv_title_bar_right).performClick();
        waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /**
     * Writes a blank 300 by 400 JPEG at quality 90 into the cache directory and returns its file
     * URI; 300:400 is the 3:4 ratio the crop test asks for. Each call overwrites the same me.jpg.
     */
    private static Uri photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(photo);
    }

    @Test
    public void theCropScreenReturnsTheCroppedPickedPhoto() throws Exception {
        Intent intent = new Intent(host, SweetChatCropActivity.class).putExtra("aspectRatioX", 3).putExtra("aspectRatioY", 4)
                .putExtra("maxWidth", 960).putExtra("maxHeight", 960).putExtra("compressFormat", "jpg");
        SweetChatCropActivity crop = Robolectric.buildActivity(SweetChatCropActivity.class, intent).setup().get();
        // Setup alone makes the crop screen ask for a photo with ACTION_PICK; the photo is then
        // handed back as that request's result.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        // Robolectric gives views no size until they are measured and laid out, so the window is
        // sized to 1080 by 1920 before confirming. This gives the crop area real bounds.
        View root = crop.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        crop.findViewById(R.id.tv_crop_confirm).performClick();
        waitFor(crop::isFinishing);
        // The result carries a key rather than the image; ImageUtil turns the key into the saved
        // file, which must exist.
        String key = shadowOf(crop).getResultIntent().getStringExtra("crop_bitmap_key");
        assertTrue(ImageUtil.getImageFile(crop, key).exists());
    }

    @Test
    public void aUserWithoutGenderContinuesOnceAGenderIsChosen() throws Exception {
        // One queued reply answers the single request read back below.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{}}"));
        // Gender 0 counts as unset, so Continue starts disabled.
        UserManager.getInstance().getCurrentUser().gender = 0;
        host.startActivityForResult(new Intent(host, GenderAndBirthdayEditActivity.class), 18);
        GenderAndBirthdayEditActivity edit = Robolectric.buildActivity(GenderAndBirthdayEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertFalse(edit.findViewById(R.id.tv_continue).isEnabled());
        edit.findViewById(R.id.iv_female).performClick();
        assertTrue(edit.findViewById(R.id.tv_continue).isEnabled());
        edit.findViewById(R.id.tv_continue).performClick();

        // takeRequest waits up to five seconds and returns null if nothing arrived, which then
        // fails on getPath.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The path ends with the uid set in setUp, and choosing female sends gender 2.
        assertTrue(request.getPath(), request.getPath().endsWith("/user/u1"));
        assertTrue(request.getBody().readUtf8().contains("\"gender\":2"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAsTheFirstImageOnDone() throws Exception {
        // Requests to /file get back the new image URL, and /feed/save gets a one-item list.
        server.setDispatcher(ServerReplies.answering("/file", "{\"code\":200,\"data\":\"https://img.example/new.jpg\"}",
                "/feed/save", "{\"code\":200,\"data\":[{}]}"));
        // Granted on the application up front, so no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HeadImageEditActivity edit = Robolectric.buildActivity(HeadImageEditActivity.class,
                new Intent(host, HeadImageEditActivity.class)).setup().get();
        View done = edit.findViewById(R.id.tv_continue);
        // Done stays disabled until a photo has been returned.
        assertTrue(!done.isEnabled());
        // The camera answers this code; its route is not in the build, so its answer is given here.
        shadowOf(edit).callOnActivityResult(5, Activity.RESULT_OK, new Intent().setData(photo()));
        assertTrue(done.isEnabled());

        done.performClick();
        // Done starts the upload screen for result with request code 3 instead of finishing.
        ShadowActivity.IntentForResult sent = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(3, sent.requestCode);
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, sent.intent).setup().get();
        // A fast-click check is made and the clock moves one second, so the upload tap lands a
        // full second after that check.
        ClickUtils.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        upload.findViewById(R.id.iv_upload).performClick();
        waitFor(upload::isFinishing);
        // Once the upload finishes, the URL from the /file reply becomes the user's first image.
        assertEquals("https://img.example/new.jpg", UserManager.getInstance().getCurrentUser().firstImage);
        // Robolectric does not deliver one built activity's result to another, so the upload
        // result is relayed by hand; the editor then finishes with RESULT_OK.
        shadowOf(edit).receiveResult(sent.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void anAddedHobbyIsSavedSelected() {
        // A hobby group with id 1 and no tags, passed as a Serializable extra with request code 4.
        Hobbies hobbies = new Hobbies();
        hobbies.id = 1;
        hobbies.mTagsList = new ArrayList<>();
        host.startActivityForResult(new Intent(host, HobbiesTagEditActivity.class).putExtra("hobbies", hobbies), 4);
        HobbiesTagEditActivity edit = Robolectric.buildActivity(HobbiesTagEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_hobbies_list);
        // The RecyclerView has no children until it is measured and laid out, so it gets a 1080 by
        // 1920 frame; its first child opens the add screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent addIntent = shadowOf(edit).getNextStartedActivityForResult().intent;

        HobbiesTagAddActivity add = Robolectric.buildActivity(HobbiesTagAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_hobbies)).setText("Chess");
        add.findViewById(R.id.tv_title_bar_right).performClick();
        ShadowActivity added = shadowOf(add);
        assertTrue(add.isFinishing());
        // The add screen's result goes back to the editor. Chess must then count as selected,
        // since the editor is saved without another tap.
        shadowOf(edit).receiveResult(addIntent, added.getResultCode(), added.getResultIntent());

        edit.findViewById(R.id.tv_title_bar_right).performClick();
        assertTrue(edit.isFinishing());
        Hobbies saved = (Hobbies) shadowOf(edit).getResultIntent().getSerializableExtra("hobbies");
        assertEquals("Chess", saved.getSelectedHobbies());
    }

    @Test
    public void aHobbyAddedTwiceIsSavedOnce() {
        Hobbies hobbies = new Hobbies();
        hobbies.id = 1;
        hobbies.mTagsList = new ArrayList<>();
        host.startActivityForResult(new Intent(host, HobbiesTagEditActivity.class).putExtra("hobbies", hobbies), 4);
        HobbiesTagEditActivity edit = Robolectric.buildActivity(HobbiesTagEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_hobbies_list);
        // Adds Chess twice by the same path, measuring and laying out the list again each round
        // because it changes after each add. The saved hobbies must still hold Chess once.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
            Intent addIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
            HobbiesTagAddActivity add = Robolectric.buildActivity(HobbiesTagAddActivity.class, addIntent).setup().get();
            ((EditText) add.findViewById(R.id.et_hobbies)).setText("Chess");
            add.findViewById(R.id.tv_title_bar_right).performClick();
            shadowOf(edit).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        }

        edit.findViewById(R.id.tv_title_bar_right).performClick();
        Hobbies saved = (Hobbies) shadowOf(edit).getResultIntent().getSerializableExtra("hobbies");
        assertEquals("Chess", saved.getSelectedHobbies());
    }

    @Test
    public void freeVipProfileSendsTheChosenWorkAndHobby() throws Exception {
        // Replies are served in order. The empty list answers the first request the screen sends,
        // which is drained at the takeRequest below, and the empty object answers the save.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{}}"));
        UserProfileInfo profile = new UserProfileInfo();
        profile.mHobbies = new ArrayList<>();
        Hobbies sports = new Hobbies();
        sports.id = 1;
        sports.mTagsList = new ArrayList<>();
        // A single Chess tag under hobby group 1.
        sports.mTagsList.add(new Hobbies.Tags());
        sports.mTagsList.get(0).tag = "Chess";
        profile.mHobbies.add(sports);
        UserManager.getInstance().saveProfile(profile);
        ActivityNavigator.startActivity(host, FreeVipProfileActivity.class, null);
        FreeVipProfileActivity vip = Robolectric.buildActivity(FreeVipProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        View hobbies = vip.findViewById(R.id.view_profile_hobbies_layout);
        assertTrue(vip.findViewById(R.id.tv_work).getHeight() > 0 && hobbies.findViewWithTag(0).getHeight() > 0);
        assertTrue(hobbies.findViewWithTag(0).isEnabled());
        hobbies.findViewWithTag(0).performClick();
        Intent hobbyIntent = shadowOf(vip).getNextStartedActivityForResult().intent;
        Hobbies picked = (Hobbies) hobbyIntent.getSerializableExtra("hobbies");
        // The hobby picker screen is never built: the tag in the sent group is marked selected and
        // returned directly as the result.
        picked.mTagsList.get(0).selected = true;
        shadowOf(vip).receiveResult(hobbyIntent, Activity.RESULT_OK, new Intent().putExtra("hobbies", picked));

        vip.findViewById(R.id.tv_work).performClick();
        Intent workIntent = shadowOf(vip).getNextStartedActivityForResult().intent;
        EditAndListSelectorActivity work = Robolectric.buildActivity(EditAndListSelectorActivity.class, workIntent).setup().get();
        RecyclerView jobs = work.findViewById(R.id.rv_select_list);
        jobs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        jobs.layout(0, 0, 1080, 1920);
        // Five rows fit in the 1920 px frame. The third row's tag is tapped, and the body check
        // below shows it is Engineer.
        assertEquals(5, jobs.getChildCount());
        jobs.getChildAt(2).findViewById(R.id.tv_hobbies).performClick();
        work.findViewById(R.id.tv_title_bar_right).performClick();
        shadowOf(vip).receiveResult(workIntent, shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());

        View save = vip.findViewById(R.id.tv_title_bar_right);
        assertTrue(save.isEnabled());
        // Drains the request answered by the first queued reply, so the next takeRequest returns
        // the save.
        server.takeRequest();
        save.performClick();
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The save body must carry the chosen work, the chosen hobby and freeVip true.
        assertTrue(body, body.contains("Engineer") && body.contains("Chess") && body.contains("\"freeVip\":true"));
    }
}
