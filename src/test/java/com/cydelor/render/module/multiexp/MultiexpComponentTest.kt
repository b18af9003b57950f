/*
 * Runs a solid red bitmap through the multi-exposure component from ComponentFactory with the
 * "filter/none" filter and checks the result's size and colour. Native graphics mode gives real
 * pixels to read. The factory is initialised with an activity and the component configured with a
 * layout before processMultiExp is called.
 */
package com.cydelor.render.module.multiexp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.calnonex.component.base.ComponentFactory
import com.cydelor.mediabridgelib.bean.Filter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MultiexpComponentTest {

    @Test
    fun factoryComponentRendersTheFilterOnABitmap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComponentFactory.getInstance().initFactory(activity)
        val component = ComponentFactory.getInstance().multiExpComponent!!
        val layout = FrameLayout(activity)
        component.setConfig(layout, false, null)

        val source = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        var result: Bitmap? = null
        // The result arrives through the callback. Idling the main looper afterwards lets it run
        // before the assertions.
        component.processMultiExp(Filter(activity, "filter/none"), source, 0.5f, null, "head" to 1) { result = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(result)
        assertEquals(10, result!!.width)
        // The test expects the centre pixel (4, 3) of the 10 by 6 source to stay red.
        assertEquals(Color.RED, result!!.getPixel(4, 3))
    }
}
