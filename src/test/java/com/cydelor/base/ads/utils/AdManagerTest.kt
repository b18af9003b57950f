/*
 * Starts an activity so the ad lifecycle begins, then asks AdManager.instance to show scene 40
 * with a callback that records each outcome. It pumps the main looper for up to 5 seconds of wall
 * time until a call arrives, then expects exactly one failed show and that the scene still can't
 * be shown.
 */
package com.cydelor.base.ads.utils

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    @Test
    fun sceneWithNoAdReportsAFailedShowToItsCallback() {
        // The app's ad lifecycle starts the ads with the first screen.
        Robolectric.buildActivity(Activity::class.java).setup()

        val calls = mutableListOf<String>()
        AdManager.instance.showScene("40", object : AdCallback {
            override fun onAdShown() { calls.add("shown") }
            override fun onAdShowFailed() { calls.add("failed") }
        })
        // A wall-clock deadline bounds the wait; each round runs pending main-looper work and
        // sleeps 10 ms so work on other threads can post back.
        val end = System.currentTimeMillis() + 5000
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // Comparing the whole list also proves that onAdShown never ran and that the failure was
        // reported once.
        assertEquals(listOf("failed"), calls)
        assertFalse(AdManager.instance.canShowScene("40"))
    }
}
