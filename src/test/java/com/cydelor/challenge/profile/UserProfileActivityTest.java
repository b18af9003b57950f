/*
 * Opens UserProfileActivity through ChallengeNavigator.openUserProfile and replays the recorded
 * intent, in four cases. The first checks that both the photo and detail fragments are added, then
 * walks the more-menu report flow, where confirming the "other" reason is refused until a detail
 * is typed. The second serves profile replies from a MockWebServer and checks that the detail
 * page's picture strip gets an adapter with both pictures and hides the default head image. The
 * last two open a signed-out profile from the rank source with the gift button shown, and cancel a
 * photo delete, checking that no delete request reaches the server.
 */
package com.cydelor.challenge.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.widget.dialog.ReportDialog;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sweetsnap.lite.snapchat.R;

/**
 * A user's profile holds the photo and detail pages; its menu reports the user, a typed reason first;
 * the detail page's picture strip shows the user's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void pagesAndReportWithAReason() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the target uid, a name, an empty string, 1 and the source tag "chat";
        // the profile is for u2 while u1 is signed in.
        ChallengeNavigator.openUserProfile(host, "u2", "Ann", "", 1, "chat");
        Intent intent = shadowOf(host).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserPhotoFragment));
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileDetailFragment));

        profile.findViewById(R.id.iv_more).performClick();
        // The menu opened by iv_more is the latest dialog; its report entry opens a second dialog,
        // which then becomes the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog);
        // Picking the "other" reason while the detail field is empty makes confirm leave the
        // dialog open.
        report.findViewById(R.id.tv_report_other).performClick();
        report.findViewById(R.id.sc_dialog_confirm).performClick();
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.edt_other_detail)).setText("spam");
        // With a reason typed, the same confirm closes the dialog.
        report.findViewById(R.id.sc_dialog_confirm).performClick();
        assertFalse(report.isShowing());
        UserManager.getInstance().logout(host);
    }

    @Test
    public void theDetailPageShowsTheUsersPictures() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // ServerReplies.answering pairs each path with its reply body. The base reply lists two
        // picture URLs on this same mock server.
        Dispatcher replies = ServerReplies.answering(
                "/base/u2", "{\"code\":200,\"data\":{\"uid\":\"u2\",\"userName\":\"Bea\",\"headImages\":[\""
                        + server.url("/1.jpg") + "\",\"" + server.url("/2.jpg") + "\"]}}",
                "/profile/u2", "{\"code\":200,\"data\":{\"receiveRewards\":3}}");
        // The base info is answered once the pages are up, as on a phone, where the pages are made
        // long before a reply comes back.
        CountDownLatch pagesUp = new CountDownLatch(1);
        // Wraps the canned replies so that only base-info requests wait on the latch; every other
        // request is answered straight away.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().contains("/base/")) {
                    // If the latch is never released, the wait ends after ten seconds and the
                    // reply is sent anyway, so the server thread cannot hang.
                    pagesUp.await(10, TimeUnit.SECONDS);
                }
                return replies.dispatch(request);
            }
        });
        // Points the API client at the mock server; it is set back to an empty base URL before the
        // asserts.
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openUserProfile(host, "u2", "Bea", "", 1, "chat");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // requireView gets the detail fragment's root. The base reply is still held back at this
        // point, so the strip is found before its pictures can arrive.
        View detail = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileDetailFragment).findFirst().get().requireView();
        ViewPager strip = detail.findViewById(R.id.vp_profile_head_image);
        // Releasing the latch lets the base reply go out only now that the detail page exists.
        pagesUp.countDown();
        // Keeps the test working through ServerReplies.runUntil until the strip has an adapter.
        ServerReplies.runUntil(Duration.ofMillis(100), () -> strip.getAdapter() != null);
        // Cleanup runs before the asserts, so a failed check still leaves no login, base URL or
        // running server behind.
        UserManager.getInstance().logout(host);
        ApiFactory.setBaseUrl("");
        server.shutdown();

        assertNotNull("the strip holds no pictures", strip.getAdapter());
        // Two pages, one for each URL in the base reply's headImages.
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.fl_profile_default_head_image).getVisibility());
    }

    @Test
    public void opensForASignedOutUserWithTheGiftButton() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No user is logged in here, and the source tag differs from the "chat" tag the other
        // cases use.
        ChallengeNavigator.openUserProfile(host, "u2", "Ann", "", 1, "show_matcher_profile_from_rank");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_right_bottom_send_gift).getVisibility());
    }

    @Test
    public void cancellingThePhotoDeleteKeepsThePhoto() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Only the photo-list path is answered: one page holding the photos with ids 7 and 8.
        server.setDispatcher(ServerReplies.answering("/feed/u1/list", "{\"code\":200,\"data\":{\"totalPage\":1,\"currPage\":1,"
                + "\"list\":[{\"id\":7,\"url\":\"" + server.url("/7.jpg") + "\"},{\"id\":8,\"url\":\"" + server.url("/8.jpg") + "\"}]}}"));
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The profile uid is the signed-in u1, which matches the feed path answered above.
            ChallengeNavigator.openUserProfile(host, "u1", "Ann", "", 1, "chat");
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().visible().get();
            RecyclerView photos = profile.findViewById(R.id.rc_photo_list);
            // Waits until the photo list has bound a row with its menu button, which needs the
            // feed reply.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> photos.findViewById(R.id.ll_menu) != null);
            photos.findViewById(R.id.ll_menu).performClick();
            // The photo menu is the latest dialog; its delete entry opens a confirm dialog, which
            // then becomes the latest.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
            // The button with the confirm id carries the cancel text, as the next assert pins
            // down, so clicking it cancels the delete.
            TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm);
            assertEquals(profile.getString(R.string.sc_dialog_feedback_delete_picture_button_cancel), cancel.getText().toString());
            cancel.performClick();
            RecordedRequest request;
            // Drains every recorded request, waiting up to a second for each, and fails on any
            // delete path; the loop ends once a second passes with no request.
            while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
                assertFalse(request.getPath(), request.getPath().contains("/feed/delete"));
            }
            UserManager.getInstance().logout(host);
        } finally {
            // The finally block restores the base URL and stops the server even when an assertion
            // above fails.
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
