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

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.ChallengeNavigator;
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
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import sweetsnap.lite.snapchat.R;

/** The playland screen hosts the playland page with its game list, and draws; its Swipe opens the swipe page. */
@RunWith(RobolectricTestRunner.class)
public class PlaylandActivityTest {

    @Test
    public void showsPlaylandPage() {
        PlaylandActivity activity = Robolectric.buildActivity(PlaylandActivity.class).setup().get();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        assertTrue(page instanceof PlaylandFragment);
        assertNotNull(page.requireView().findViewById(R.id.rcv_game_list));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeOpensTheSwipePage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(ServerReplies.answering(
                "/recommend", "{\"code\":200,\"data\":[{\"uid\":\"a\",\"userName\":\"Ann\"},{\"uid\":\"b\",\"userName\":\"Bea\"}]}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ChallengeNavigator.openPlayland(host);
            PlaylandActivity playland = Robolectric.buildActivity(PlaylandActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            playland.findViewById(R.id.tv_swipe).performClick();

            Intent next = shadowOf(playland).getNextStartedActivity();
            assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
            MatchActivity swipe = Robolectric.buildActivity(MatchActivity.class, next).setup().visible().get();
            Fragment page = swipe.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
            assertTrue(page instanceof MatchHalfFragment);
            MatchHalfView cards = page.requireView().findViewById(R.id.mv_match_view);
            ServerReplies.runUntil(Duration.ofMillis(100), () -> cards.getUserAt(0) != null);
            assertEquals("Ann", cards.getUserAt(0).userName);
            ScreenPicture.save(swipe.getWindow().getDecorView(), "playland-swipe-page");
            UserManager.getInstance().logout(swipe);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
