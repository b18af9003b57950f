/*
 * Shows an EditRenderView in an activity and waits until it reports prepared. It then runs
 * SketchGetResultBlock inside a render pass and checks that the bitmap it yields matches the blue
 * 12 by 8 source. The component reaches the view only through its renderView field, which is set
 * before the block runs.
 */
package com.cydelor.render.module.sketch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.calnonex.component.base.edit.EditRenderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SketchGetResultBlockTest {

    @Test
    fun resultComesFromTheRenderedSource() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = EditRenderView(activity)
        var prepared = false
        view.setEditRenderPreparedCallback(object : EditRenderView.RenderPreparedCallback {
            override fun onPrepared() {
                prepared = true
            }

            override fun onSizeChanged(width: Int, height: Int) {}
        })
        activity.setContentView(view)
        // Up to 50 rounds of 20 ms, about one second, idling the main looper so the prepared
        // callback can be delivered.
        for (i in 0 until 50) {
            if (prepared) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(prepared)

        val source = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val component = SketchComponentBase()
        component.renderView = view
        val done = CountDownLatch(1)
        var result: Bitmap? = null
        view.setSrcBitmap(source)
        // The block is built and invoked inside requestRenderWithBlock, after setSrcBitmap, so it
        // reads during a render pass. The latch covers that pass finishing on another thread.
        view.requestRenderWithBlock {
            SketchGetResultBlock(component) {
                result = it
                done.countDown()
            }()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(12, result!!.width)
        // (3, 3) lies well inside the 12 by 8 source, which is blue everywhere.
        assertEquals(Color.BLUE, result!!.getPixel(3, 3))
    }
}
