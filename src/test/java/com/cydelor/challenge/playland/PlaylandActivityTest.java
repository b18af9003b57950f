/*
 * Tests the playland screen. The first test checks only the hosted fragment and a draw. The others
 * use a MockWebServer with ServerReplies dispatchers, sign a user in through openSignedIn or
 * joinWink and open the playland from a host activity via ChallengeNavigator. They then drive
 * taps, waits and lifecycle steps. ApiFactory and UserManager are shared across tests, so each
 * server test logs out before leaving and resets the base URL and shuts the server down in
 * finally. assertAsked consumes recorded requests until each expected path fragment has appeared.
 */
package com.cydelor.challenge.playland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.ScreenPicture;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.card.MatchHalfFragment;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.match.MatchHalfView;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sweetsnap.lite.snapchat.R;

/** The playland screen hosts the playland page with its game list, and draws; its Swipe opens the swipe page; Wink's Join asks for a match; its banners ask the server for their state. */
@RunWith(RobolectricTestRunner.class)
public class PlaylandActivityTest {

    @Test
    public void showsPlaylandPage() {
        // Built directly, with no signed-in user or server; only the hosted fragment and its game
        // list view are checked.
        PlaylandActivity activity = Robolectric.buildActivity(PlaylandActivity.class).setup().get();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        assertTrue(page instanceof PlaylandFragment);
        assertNotNull(page.requireView().findViewById(R.id.rcv_game_list));
        // Drawing onto a 1080x1920 bitmap runs a full draw pass; an exception while drawing fails
        // the test.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeOpensTheSwipePage() throws Exception {
        MockWebServer server = new MockWebServer();
        // /recommend returns Ann then Bea, so the swipe page's first card must be Ann.
        server.setDispatcher(ServerReplies.answering(
                "/recommend", "{\"code\":200,\"data\":[{\"uid\":\"a\",\"userName\":\"Ann\"},{\"uid\":\"b\",\"userName\":\"Bea\"}]}"));
        try {
            // openSignedIn starts the server and sets the base URL, so neither happens in this
            // test.
            PlaylandActivity playland = openSignedIn(server).get();
            // Runs the screen's posted startup work before the tap.
            shadowOf(Looper.getMainLooper()).idle();

            playland.findViewById(R.id.tv_swipe).performClick();

            // The Swipe tap's recorded intent is taken from the playland and used to build
            // MatchActivity.
            Intent next = shadowOf(playland).getNextStartedActivity();
            assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
            MatchActivity swipe = Robolectric.buildActivity(MatchActivity.class, next).setup().visible().get();
            Fragment page = swipe.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
            assertTrue(page instanceof MatchHalfFragment);
            MatchHalfView cards = page.requireView().findViewById(R.id.mv_match_view);
            // The cards load from the server off the test thread, so the test waits until slot 0
            // holds a user.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> cards.getUserAt(0) != null);
            assertEquals("Ann", cards.getUserAt(0).userName);
            ScreenPicture.save(swipe.getWindow().getDecorView(), "playland-swipe-page");
            UserManager.getInstance().logout(swipe);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void winksJoinShowsItsDotsAndAsksTheServerForAMatch() throws Exception {
        MockWebServer server = new MockWebServer();
        // The match request to /activity/101 answers code 200 with empty data. The refusal test
        // answers the same path with 1001 instead.
        server.setDispatcher(ServerReplies.answering("/activity/101", "{\"code\":200,\"data\":\"\"}"));
        try {
            PlaylandActivity playland = joinWink(server);
            TextView join = playland.findViewById(R.id.sc_tv_dating_wink_action_btn);
            // The indicator's second child is the dot that is watched. Its alpha reaching 1 shows
            // the connecting animation has moved on.
            View secondDot = ((ViewGroup) playland.findViewById(R.id.sc_ll_dating_wink_indicator_container)).getChildAt(1);
            ServerReplies.runUntil(Duration.ofMillis(20), () -> secondDot.getAlpha() == 1f);
            assertEquals(1f, secondDot.getAlpha(), 0f);
            ScreenPicture.save(playland.getWindow().getDecorView(), "playland-wink-connecting");

            // Skips other requests until the one for /activity/101 arrives. Each take waits up to
            // 10 seconds, and a null return fails on getPath.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            while (!request.getPath().contains("/activity/101")) {
                request = server.takeRequest(10, TimeUnit.SECONDS);
            }
            // The join sends flag=1 in its query.
            assertEquals("1", request.getRequestUrl().queryParameter("flag"));
            // Once the button is selected, its text must be the cancel label.
            ServerReplies.runUntil(Duration.ofMillis(50), join::isSelected);
            assertEquals(playland.getString(R.string.sc_text_wink_entrance_button_cancel), join.getText().toString());
            UserManager.getInstance().logout(playland);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBannersAskTheServerWhenTheScreenOpensAndWhenTheUserComesBack() throws Exception {
        MockWebServer server = new MockWebServer();
        // Routes by query fragment. Game 101 answers not in a match with surplus 0, and game 102
        // answers in a match with surplus 2. The recommend list feeds the match banner's heads.
        server.setDispatcher(ServerReplies.answering(
                "gameFlag=101", "{\"code\":200,\"data\":{\"inTheMatch\":false,\"surplus\":0,\"expireTime\":3600}}",
                "gameFlag=102", "{\"code\":200,\"data\":{\"inTheMatch\":true,\"surplus\":2,\"expireTime\":3600}}",
                "/recommend", "{\"code\":200,\"data\":[{\"uid\":\"a\",\"userName\":\"Ann\"},{\"uid\":\"b\",\"userName\":\"Bea\"}]}"));
        try {
            ActivityController<PlaylandActivity> screen = openSignedIn(server).visible();
            PlaylandActivity playland = screen.get();
            // The screen must make these three requests on opening, in any order. Consuming them
            // here means the later check counts only requests made after coming back.
            assertAsked(server, "activity/info?gameFlag=101", "activity/info?gameFlag=102", "/recommend?page=0&pageSize=4");
            TextView wink = playland.findViewById(R.id.sc_tv_dating_wink_action_btn);
            TextView ring = playland.findViewById(R.id.sc_tv_ring_title);
            View secondHead = playland.findViewById(R.id.iv_match_view_1);
            // Waits for three results of the replies. Wink's button must read "Out of times", the
            // ring title must show its winking text, and the second head must be clickable.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> "Out of times".contentEquals(wink.getText())
                    && ring.getText().toString().equals(playland.getString(R.string.sc_text_winking_title_winking)) && secondHead.hasOnClickListeners());
            assertEquals("Out of times", wink.getText().toString());
            assertEquals(playland.getString(R.string.sc_text_winking_title_winking), ring.getText().toString());
            ScreenPicture.save(playland.getWindow().getDecorView(), "playland-banners-from-the-server");

            secondHead.performClick(); // the match banner's second person opens the swipe page on her
            // The swipe page's bundle must carry selectIndex 1 and a recommend list containing
            // Bea, who is index 1 in the reply.
            HomePageActivity.ActivityBundleInfo swipe = (HomePageActivity.ActivityBundleInfo)
                    shadowOf(playland).getNextStartedActivity().getSerializableExtra("Activity_Info");
            assertEquals(1, swipe.params.get("selectIndex"));
            assertTrue(((String) swipe.params.get("recommendList")).contains("Bea"));

            // Pause, stop, restart and resume stand for leaving and coming back, after which the
            // same three requests must be made again.
            screen.pause().stop().restart().resume();
            assertAsked(server, "activity/info?gameFlag=101", "activity/info?gameFlag=102", "/recommend?page=0&pageSize=4");
            UserManager.getInstance().logout(playland);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void winksJoinTurnsBackToJoinWhenTheServerRefusesTheMatch() throws Exception {
        MockWebServer server = new MockWebServer();
        // A code other than 200 answers the match request, and after it the button must go back to
        // Join.
        server.setDispatcher(ServerReplies.answering("/activity/101", "{\"code\":1001,\"data\":\"\"}"));
        try {
            PlaylandActivity playland = joinWink(server);
            TextView join = playland.findViewById(R.id.sc_tv_dating_wink_action_btn);
            // Straight after the tap, the button already shows the cancel label. The refusal
            // changes it back only once the reply is handled.
            assertEquals(playland.getString(R.string.sc_text_wink_entrance_button_cancel), join.getText().toString());
            // Uses the same isSelected wait as the accepting test before checking for the Join
            // label.
            ServerReplies.runUntil(Duration.ofMillis(50), join::isSelected);
            assertEquals(playland.getString(R.string.sc_text_wink_entrance_button_join), join.getText().toString());
            UserManager.getInstance().logout(playland);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    /** Signs a user in against the server and opens the playland the way the code does. */
    private static ActivityController<PlaylandActivity> openSignedIn(MockWebServer server) throws Exception {
        // Starts the server and points the global ApiFactory at it. Callers reset the URL and shut
        // the server down.
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        // Stores u1 with token t1 as the signed-in user in the shared UserManager.
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openPlayland(host);
        // Returns the controller after setup, so callers can make it visible or move it through
        // lifecycle states.
        return Robolectric.buildActivity(PlaylandActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Signs Ann in, opens the playland and taps Wink's Join through its first guidance. */
    private static PlaylandActivity joinWink(MockWebServer server) throws Exception {
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        // A fuller profile than openSignedIn's. headImg points at the same server, so the picture
        // is served from there too.
        me.userName = "Ann";
        me.gender = 2;
        me.birthTime = 631152000000L;
        me.headImg = server.url("/ann.jpg").toString();
        UserManager.getInstance().onLogin(me);
        // The dots loop until stopped; frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openPlayland(host);
        PlaylandActivity playland = Robolectric.buildActivity(PlaylandActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // Idling lets the screen's startup work run before Join is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        playland.findViewById(R.id.sc_tv_dating_wink_action_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick(); // the first Join's guidance
        return playland;
    }

    /** Takes the server's requests until each part has been in one's path. */
    private static void assertAsked(MockWebServer server, String... parts) throws InterruptedException {
        // Makes a mutable copy. removeIf drops every part the current path contains, so one
        // request can satisfy several parts.
        List<String> left = new ArrayList<>(Arrays.asList(parts));
        while (!left.isEmpty()) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            // takeRequest returns null after 10 seconds with no request, and the test then fails,
            // listing the parts still missing.
            assertNotNull("not asked: " + left, request);
            left.removeIf(request.getPath()::contains);
        }
    }
}
