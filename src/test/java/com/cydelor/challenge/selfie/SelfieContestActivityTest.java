/*
 * Runs the selfie contest screen against a MockWebServer whose dispatcher answers the competitor
 * list, the contest info and, in the first test, the join request for competitor t1. Each test
 * logs user u1 into UserManager, opens the screen through ChallengeNavigator from a host activity
 * and builds it from the captured intent. It then uses ServerReplies.runUntil until the expected
 * text or view appears. The base URL is set after the dispatcher is installed, and tearDown
 * reverts it and stops the server.
 */
package com.cydelor.challenge.selfie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ChatUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

/** The selfie contest shows the server's first competitor; joining against it shows the server's verdict. */
@RunWith(RobolectricTestRunner.class)
public class SelfieContestActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        ApiFactory.setBaseUrl("");
        server.shutdown();
    }

    @Test
    public void joiningAgainstTheFirstCompetitorShowsTheWin() throws Exception {
        // Replies are keyed by path: the competitor list with Tia (uid t1) first, the contest
        // info, and the join reply under a path holding t1.
        server.setDispatcher(ServerReplies.answering(
                "/facepk/competitors", "{\"code\":200,\"data\":[{\"uid\":\"t1\",\"userName\":\"Tia\",\"headImg\":\"\"},{\"uid\":\"t2\",\"userName\":\"Ugo\",\"headImg\":\"\"}]}",
                "/facepk/info", "{\"code\":200,\"data\":{\"expireTime\":60,\"surplus\":3}}",
                "/facepk/t1?", "{\"code\":200,\"data\":{\"status\":1,\"tag\":2,\"rank\":0.5,"
                        + "\"results\":{\"cute\":[70,55],\"fashionable\":[60,50],\"popular\":[50,50],\"sexy\":[40,60]}}}"));
        // Pointing ApiFactory here before the screen opens sends its first loads to this
        // dispatcher.
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openSelfieContest(host);
        // Building from the intent that openSelfieContest started keeps whatever extras the
        // navigator adds.
        SelfieContestActivity contest = Robolectric.buildActivity(SelfieContestActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        TextView target = contest.findViewById(R.id.tv_pk_target_name);
        // Waits until the target name shows Tia, the first competitor in the reply, so the join
        // tap has a loaded competitor to act on.
        ServerReplies.runUntil(Duration.ZERO, () -> "Tia".contentEquals(target.getText()));
        assertEquals("Tia", target.getText().toString());
        // The tap sends the join request whose reply, keyed on t1, carries the result compared
        // below.
        contest.findViewById(R.id.tv_join_pk_face).performClick();
        View result = contest.findViewById(R.id.rl_result_content);
        // The result panel turning visible marks the join reply as handled; its label must then be
        // the win text.
        ServerReplies.runUntil(Duration.ofMillis(100), () -> result.getVisibility() == View.VISIBLE);
        assertEquals(contest.getString(R.string.snap_chat_selfie_contest_result_win), ((TextView) contest.findViewById(R.id.tv_result_label)).getText().toString());
        // The detail line must equal the you-win string formatted with 50.0, so the screen has to
        // pass the same number in the same form.
        assertEquals(contest.getString(R.string.snap_chat_selfie_contest_result_you_win, 50.0), ((TextView) contest.findViewById(R.id.tv_result_pk_detail_title)).getText().toString());
    }

    @Test
    public void theRefillCountdownTicksOnceASecond() throws Exception {
        // Only the competitors and the info are answered here; the info reply gives 60 as
        // expireTime and 3 as surplus.
        server.setDispatcher(ServerReplies.answering(
                "/facepk/competitors", "{\"code\":200,\"data\":[{\"uid\":\"t1\",\"userName\":\"Tia\",\"headImg\":\"\"}]}",
                "/facepk/info", "{\"code\":200,\"data\":{\"expireTime\":60,\"surplus\":3}}"));
        ApiFactory.setBaseUrl(server.url("/").toString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeNavigator.openSelfieContest(host);
        SelfieContestActivity contest = Robolectric.buildActivity(SelfieContestActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        TextView status = contest.findViewById(R.id.tv_dating_status);
        // Waits until the status text contains refills.
        ServerReplies.runUntil(Duration.ofMillis(100), () -> status.getText().toString().contains("refills"));
        // Expects 3 tries left and a countdown of 59, one tick down from the reply's expireTime of
        // 60, formatted by ChatUtils.formatDuration exactly as the screen formats it.
        assertEquals(contest.getString(R.string.sc_text_ring_entrance_ring_times_left, 3, ChatUtils.formatDuration(59)), status.getText().toString());
    }
}
