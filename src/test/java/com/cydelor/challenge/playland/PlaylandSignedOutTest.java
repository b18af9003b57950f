/*
 * Opens the playland the way ChallengeNavigator does, with no user logged in, taps the charm
 * ranking entry, and checks that the next activity started is LoginActivity.
 */
package com.cydelor.challenge.playland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

/** In this app a signed-out user who taps the charm ranking in the playland is asked to sign in first. */
@RunWith(RobolectricTestRunner.class)
public class PlaylandSignedOutTest {

    @Test
    public void theCharmRankingAsksToSignIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator only records a start intent on the host; the next line replays that intent
        // into a real PlaylandActivity, so any extras the navigator sets are present.
        ChallengeNavigator.openPlayland(host);
        PlaylandActivity playland = Robolectric.buildActivity(PlaylandActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Lets posted start-up work finish before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        playland.findViewById(R.id.rl_charm_rank).performClick();

        // The intent is read from the playland's shadow, so it is the playland itself, not the
        // host, that must start the login screen.
        Intent next = shadowOf(playland).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
