/*
 * Walks the app from its launcher activity into HomeActivity under Robolectric, then checks the
 * shared ad state. AdLifecycleCenter must report ads started and list the home activity, no
 * opening ad may be ready, and home must start no further screen.
 */
package com.cydelor.vibe.ads

import android.app.Activity
import com.cydelor.base.ads.utils.AdManager
import com.cydelor.justshot.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLifecycleCenterTest {

    @Test
    fun launchStartsTheAdsAndHomeOpensNoAdScreenWithoutAFill() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class comes from the manifest's launch intent, so the test follows
        // whichever activity the package declares as its entry point.
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Advancing the main looper by 1500 ms of virtual time runs delayed tasks posted during
        // setup before the ad state is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

        assertTrue(AdLifecycleCenter.adsStarted)
        assertTrue(AdLifecycleCenter.activities.contains(home))
        // the opening ad (scene "2") never fills here, so home stays without an ad screen over it
        assertFalse(AdManager.instance.canShowScene("2"))
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
