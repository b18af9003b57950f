/*
 * Builds OpenAdActivity with no opening ad loaded and checks that it stays open through setup but
 * is finishing once the main looper has advanced one second, so the screen closes itself on a
 * timer.
 */
package com.cydelor.vibe.ads

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpenAdActivityTest {

    @Test
    fun withNoOpeningAdTheScreenLeavesAfterASecond() {
        val activity = Robolectric.buildActivity(OpenAdActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        assertTrue(activity.isFinishing)
    }
}
