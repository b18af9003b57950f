/*
 * End-to-end Robolectric walk through the DNA test against a MockWebServer.
 * ServerReplies.answering maps request path fragments to JSON bodies, and ApiFactory is pointed at
 * that server. After logging in, ChallengeNavigator starts DNATestingActivity, whose pager goes
 * from the intro to the selfie and name page, then to gender and age. The started
 * DNAResultActivity is then built and its scores, user fields and share poster size are checked.
 * The finally block resets the base URL and stops the server, so later tests don't call a stopped
 * server.
 */
package com.cydelor.challenge.dnatesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.ScreenPicture;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.sweetchat.ScShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import sweetsnap.lite.snapchat.R;

/**
 * The DNA test walked from its opener: a selfie from the camera and a name, gender and age, then
 * checking waits for the fortune and its 3 s, and the result screen shows the scores and the user;
 * share draws the poster on its background, tall enough for the code icon at unit 815 of 360.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DNAResultActivityTest {

    @Test
    public void selfieNameGenderAndAgeLeadToTheResultWithTheServersScores() throws Exception {
        MockWebServer server = new MockWebServer();
        // The fortune reply's first total, 88, and its love item, 75, are the values the result
        // screen must show. The upload reply points back at this server's /me.jpg.
        server.setDispatcher(ServerReplies.answering(
                "fortune/calculate", "{\"code\":200,\"data\":{\"total\":[88,70,60,50,40,30,20],\"item\":{\"love\":75,\"wealth\":64}}}",
                "/file", "{\"code\":200,\"data\":\"" + server.url("/me.jpg") + "\"}",
                "feed/save", "{\"code\":200,\"data\":[{\"url\":\"" + server.url("/me.jpg") + "\"}]}",
                "/user/u1", "{\"code\":200,\"data\":{}}"));
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            // Logs in as u1 with a token, which the requests below are sent as; the user is logged
            // out at the end.
            UserManager.getInstance().onLogin(me);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // openDnaTesting only starts an intent from the host, so the activity under test is
            // built from that started intent.
            ChallengeNavigator.openDnaTesting(host);
            DNATestingActivity test = Robolectric.buildActivity(DNATestingActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ViewPager pager = test.findViewById(R.id.vp_dna_testing);
            ScreenPicture.save(test.getWindow().getDecorView(), "dna-intro");
            // Start moves the pager from the intro to the selfie page.
            page(test, DnaTestingFragment.class).findViewById(R.id.tv_start_pk).performClick();

            View selfie = page(test, SelfieNameFragment.class);
            // Camera permission is granted before the add-photo tap, which is expected to start an
            // activity; that activity's request is answered below with the photo.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            selfie.findViewById(R.id.fl_head_image_add).performClick();
            // The device camera can't run here; its result is handed back as CameraActivity.onPhotoSaved does.
            File photo = new File(test.getCacheDir(), "selfie.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A blank 40×40 JPEG stands for the taken photo.
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Delivers RESULT_OK with the photo's file Uri as the answer to the request the
            // add-photo tap started.
            shadowOf(test).receiveResult(shadowOf(test).getNextStartedActivity(),
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            ((EditText) selfie.findViewById(R.id.edt_name_input)).setText("Ann");
            selfie.findViewById(R.id.tv_continue).performClick();
            // Continue opens a confirm dialog. After it is confirmed, runUntil is given 100 ms and
            // waits for the pager to reach page 2, the gender and age page.
            ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
            ServerReplies.runUntil(Duration.ofMillis(100), () -> pager.getCurrentItem() == 2);

            View gender = page(test, GenderAgeFragment.class);
            ((View) gender.findViewById(R.id.iv_male).getParent()).performClick();
            View picker = gender.findViewById(R.id.spv_age_picker);
            long now = SystemClock.uptimeMillis();
            // One row is taken as a fifth of the picker's height, or 40 px before layout. The drag
            // moves 25.2 rows upward; for a 200 px picker that is −1008 px. The result screen is
            // then expected to show age 25.
            float row = picker.getHeight() > 0 ? picker.getHeight() / 5f : 40f;
            // Down, move and up share one timestamp and x position, so the picker sees a single
            // vertical drag.
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -25.2f * row, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -25.2f * row, 0));
            gender.findViewById(R.id.tv_continue).performClick();

            Intent[] result = new Intent[1];
            // Polls until an activity has been started. The one-element array carries it out of
            // the lambda, which cannot assign a local.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> (result[0] = shadowOf(test).getNextStartedActivity()) != null);
            assertEquals(DNAResultActivity.class.getName(), result[0].getComponent().getClassName());

            DNAResultActivity shown = Robolectric.buildActivity(DNAResultActivity.class, result[0]).setup().get();
            // 88 is the first value of the server's total list, and 75 its love item.
            assertEquals("88", ((TextView) shown.findViewById(R.id.tv_score_today_fortune)).getText().toString());
            assertEquals("75", ((TextView) shown.findViewById(R.id.tv_score_love_fortune)).getText().toString());
            assertEquals("Ann", ((TextView) shown.findViewById(R.id.tv_dna_user_name)).getText().toString());
            assertEquals("25", ((TextView) shown.findViewById(R.id.tv_dna_user_age)).getText().toString());
            // The gender icon must be built from the male profile drawable, matching the male tap.
            assertEquals(R.drawable.sc_icon_profile_male,
                    shadowOf(((ImageView) shown.findViewById(R.id.tv_dna_user_gender)).getDrawable()).getCreatedFromResId());
            assertEquals(shown.getString(R.string.snap_chat_see_your_future_report_swipe_love),
                    ((TextView) shown.findViewById(R.id.tv_recommend_tips)).getText().toString());
            ScreenPicture.save(shown.getWindow().getDecorView(), "dna-result");
            // The title bar's right button shares. The poster's file path travels in the
            // Activity_Info extra, and only its bounds are decoded.
            shown.findViewById(R.id.iv_title_bar_right).performClick();
            Intent share = shadowOf(shown).getNextStartedActivity();
            assertEquals(ScShareActivity.class.getName(), share.getComponent().getClassName());
            BitmapFactory.Options poster = new BitmapFactory.Options();
            poster.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(((ScShareActivity.ActivityBundleInfo) share.getSerializableExtra("Activity_Info")).imageUri, poster);
            // Width must be at least 360 and height/width at least 815/360, compared
            // cross-multiplied in integers. For example, a width of 720 needs a height of at least
            // 1630.
            assertTrue(poster.outWidth >= 360 && poster.outHeight * 360 >= 815 * poster.outWidth);
            // Got it is expected to finish the result screen with RESULT_OK; logout runs first so
            // the signed-in user does not outlive the test.
            shown.findViewById(R.id.tv_got_it).performClick();
            UserManager.getInstance().logout(shown);
            assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
            assertTrue(shown.isFinishing());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    /**
     * Returns the view of the first attached fragment of the given type. Both get() and
     * requireView() throw if there is no such fragment or it has no view.
     */
    private static View page(DNATestingActivity test, Class<?> type) {
        return test.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().get().requireView();
    }
}
