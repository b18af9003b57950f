package com.cydelor.challenge.dnatesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sweetsnap.lite.snapchat.R;

/** After the gender page, checking waits for the fortune and its 3 s, then the result screen shows the scores. */
@RunWith(RobolectricTestRunner.class)
public class DNAResultActivityTest {

    @Test
    public void checkingLeadsToTheResultWithTheServersScores() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("fortune/calculate")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":{\"total\":[88,70,60,50,40,30,20],\"item\":{\"love\":75,\"wealth\":64}}}");
                }
                return new MockResponse().setBody("{\"code\":200,\"data\":[]}");
            }
        });
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            LoginResultModel me = new LoginResultModel();
            me.uid = "u1";
            me.token = "t1";
            UserManager.getInstance().onLogin(me);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ChallengeNavigator.openDnaTesting(host);
            DNATestingActivity test = Robolectric.buildActivity(DNATestingActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            GenderAgeFragment gender = (GenderAgeFragment) test.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof GenderAgeFragment).findFirst().get();
            gender.getListener().onDone();

            Intent result = null;
            for (int i = 0; i < 50 && result == null; i++) {
                Thread.sleep(100);
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                shadowOf(Looper.getMainLooper()).idle();
                result = shadowOf(test).getNextStartedActivity();
            }
            assertEquals(DNAResultActivity.class.getName(), result.getComponent().getClassName());

            DNAResultActivity shown = Robolectric.buildActivity(DNAResultActivity.class, result).setup().get();
            assertEquals("88", ((TextView) shown.findViewById(R.id.tv_score_today_fortune)).getText().toString());
            assertEquals("75", ((TextView) shown.findViewById(R.id.tv_score_love_fortune)).getText().toString());
            assertEquals(shown.getString(R.string.snap_chat_see_your_future_report_swipe_love),
                    ((TextView) shown.findViewById(R.id.tv_recommend_tips)).getText().toString());
            shown.findViewById(R.id.tv_got_it).performClick();
            UserManager.getInstance().logout(shown);
            assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
            assertTrue(shown.isFinishing());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }
}
