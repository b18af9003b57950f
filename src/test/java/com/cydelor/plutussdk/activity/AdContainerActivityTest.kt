/*
 * Starts AdContainerActivity with scene "40" and unit "unit" after setting up a plain activity. It
 * drains the main looper in 10 ms rounds for up to 5 s of wall time and expects the container to
 * finish because its ad cannot be shown.
 */
package com.cydelor.plutussdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdContainerActivityTest {

    @Test
    fun containerClosesWhenItsAdCannotBeShown() {
        // A plain activity is set up first, so one is already running before the ad container
        // starts.
        Robolectric.buildActivity(Activity::class.java).setup()
        val intent = Intent(RuntimeEnvironment.getApplication(), AdContainerActivity::class.java)
            .putExtra("SceneId", "40").putExtra("UnitId", "unit")
        val activity = Robolectric.buildActivity(AdContainerActivity::class.java, intent).setup().get()

        // The wait is bounded by a wall-clock deadline, not a round count.
        val end = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertTrue(activity.isFinishing)
    }
}
