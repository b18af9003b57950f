/*
 * Exercises the money tree game against a mock server that answers join, report and the round
 * result with the same four players. A shared helper signs a user in, opens the screen through
 * ChallengeNavigator and draws it once. It then taps shake and confirms the guide dialog. Each
 * test then inspects the latest dialog, a fragment or a private field. Taps are spaced by
 * advancing the shadow clock after a recorded click. Each test logs out before asserting, and
 * tearDown resets the API base URL and stops the server.
 */
package com.cydelor.challenge.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.dnatesting.GenderAgeFragment;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import sweetsnap.lite.snapchat.R;

/**
 * Joining the money tree shows its guide once; confirming it starts matching behind the match
 * dialog, and a full room plays the round through to the server's result.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTreeActivityTest {
    /**
     * Group A is u1 (500) and m (400), which totals 900. Group B is c1 (450) and c2 (300), which
     * totals 750. These are the two totals the full-round test expects, and the signed-in u1 is on
     * side A.
     */
    private static final String PLAYERS = "[{\"uid\":\"u1\",\"group\":\"A\",\"score\":500},{\"uid\":\"m\",\"group\":\"A\",\"score\":400},"
            + "{\"uid\":\"c1\",\"group\":\"B\",\"score\":450},{\"uid\":\"c2\",\"group\":\"B\",\"score\":300}]";
    /**
     * JUnit makes a new test instance per test, so each test gets its own server, which tearDown
     * shuts down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // /join and /sub/report both answer with room r1 and the players. /result/r1 is keyed to
        // that room id and returns only the player list.
        server.setDispatcher(ServerReplies.answering(
                "/join", "{\"code\":200,\"data\":{\"roomId\":\"r1\",\"coinTreePlayers\":" + PLAYERS + "}}",
                "/sub/report", "{\"code\":200,\"data\":{\"roomId\":\"r1\",\"coinTreePlayers\":" + PLAYERS + "}}",
                "/result/r1", "{\"code\":200,\"data\":" + PLAYERS + "}"));
        ApiFactory.setBaseUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the global base URL keeps other tests from being sent to this stopped server.
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    /**
     * Records a click through ClickUtils.isFastClick, then moves the shadow clock one second
     * ahead. The performClick that follows therefore comes a second after the last recorded click.
     */
    private static void nextTap() {
        ClickUtils.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private static MoneyTreeActivity joinAfterTheGuide() {
        // gender 1 and age 20 fill the profile. One test later sets gender to 0 to reach the
        // gender-and-age page.
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t1";
        me.gender = 1;
        me.age = 20;
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is opened through the navigator, and its recorded intent builds
        // MoneyTreeActivity, so the extras are the ones the app sends.
        ChallengeNavigator.openMoneyTree(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MoneyTreeActivity tree = Robolectric.buildActivity(MoneyTreeActivity.class, intent).setup().get();
        // Drawing the decor view onto a 1080x1920 bitmap runs one draw pass before the first tap.
        tree.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        nextTap();
        tree.findViewById(R.id.tv_shake_btn).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        // The first shake shows the guide instead of joining; confirming the guide is what moves
        // on to matching.
        assertTrue(guide instanceof MoneyTreeGuideDialog);
        nextTap();
        guide.findViewById(R.id.btn_money_tree_guide_confirm).performClick();
        return tree;
    }

    @Test
    public void joinShowsTheGuideThenTheMatchDialog() {
        MoneyTreeActivity tree = joinAfterTheGuide();
        // After the guide, the latest dialog must be the match dialog and still showing.
        Dialog match = ShadowDialog.getLatestDialog();
        UserManager.getInstance().logout(tree);
        assertTrue(match instanceof MoneyTreeMatchDialog && match.isShowing());
    }

    @Test
    public void aFullRoundEndsOnTheServersResult() throws Exception {
        MoneyTreeActivity tree = joinAfterTheGuide();
        // Waits until the round has gone through join, report and result, and the result dialog is
        // the latest one shown.
        ServerReplies.runUntil(Duration.ofMillis(200), () -> ShadowDialog.getLatestDialog() instanceof MoneyTreeResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        UserManager.getInstance().logout(tree);
        assertTrue(result instanceof MoneyTreeResultDialog && result.isShowing());
        // 900 and 750 are the group sums from PLAYERS. The win string follows from 900 beating 750
        // with u1 in group A.
        assertEquals("900", ((TextView) result.findViewById(R.id.tv_users_total_score)).getText().toString());
        assertEquals("750", ((TextView) result.findViewById(R.id.tv_competitor_total_score)).getText().toString());
        assertEquals(tree.getString(R.string.snap_chat_shake_money_tree_result_win), ((TextView) result.findViewById(R.id.tv_matching_view)).getText().toString());
    }

    @Test
    public void startAfterAClosedMatchShowsTheMissingGenderPage() {
        MoneyTreeActivity tree = joinAfterTheGuide();
        // Clearing the gender makes the next start lack it. Closing the match dialog first lets
        // the shake button be tapped again.
        UserManager.getInstance().getCurrentUser().gender = 0;
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        nextTap();
        tree.findViewById(R.id.tv_shake_btn).performClick();
        // Fragment transactions are posted, so the looper is idled before the fragment list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        // Any added GenderAgeFragment among the hosted fragments counts as shown.
        for (Fragment page : tree.getSupportFragmentManager().getFragments()) {
            shown |= page instanceof GenderAgeFragment && page.isAdded();
        }
        UserManager.getInstance().logout(tree);
        assertTrue(shown);
    }

    @Test
    public void closingTheMatchDialogStopsItsTimer() throws Exception {
        MoneyTreeActivity tree = joinAfterTheGuide();
        Dialog match = ShadowDialog.getLatestDialog();
        match.findViewById(R.id.iv_close).performClick();
        UserManager.getInstance().logout(tree);
        // The private field animator is read by reflection, because closing the dialog must leave
        // that animator not started.
        Field timer = MoneyTreeMatchDialog.class.getDeclaredField("animator");
        timer.setAccessible(true);
        assertFalse(((ValueAnimator) timer.get(match)).isStarted());
    }
}
