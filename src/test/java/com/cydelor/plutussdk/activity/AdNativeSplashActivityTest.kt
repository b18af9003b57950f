/*
 * Starts AdNativeSplashActivity with scene "2" and unit "unit" after setting up a plain activity.
 * It checks that back does not finish it while a click on btn_return does.
 */
package com.cydelor.plutussdk.activity

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.cydelor.plutussdk.R

@RunWith(RobolectricTestRunner::class)
class AdNativeSplashActivityTest {

    @Test
    fun backIsIgnoredAndTheReturnButtonCloses() {
        Robolectric.buildActivity(Activity::class.java).setup()
        val intent = Intent(RuntimeEnvironment.getApplication(), AdNativeSplashActivity::class.java)
            .putExtra("SceneId", "2").putExtra("UnitId", "unit")
        val activity = Robolectric.buildActivity(AdNativeSplashActivity::class.java, intent).setup().get()

        // onBackPressed is called directly, and the activity must still be running afterwards.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.findViewById<android.view.View>(R.id.btn_return)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
