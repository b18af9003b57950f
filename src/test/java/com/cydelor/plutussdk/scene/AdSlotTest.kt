/*
 * Checks how AdSlot.requestAd treats a callback that calls requestAd again from inside itself. The
 * slot is built from an AdSlotBean with empty channel lists.
 */
package com.cydelor.plutussdk.scene

import android.app.Activity
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.config.AdSlotBean
import com.cydelor.plutussdk.manager.AdChannelManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** A slot with no channels: every load ends without an ad. */
@RunWith(RobolectricTestRunner::class)
class AdSlotTest {

    @Test
    fun aLoadCallbackThatAsksAgainIsAnsweredOnceAndTheNewOneByTheNextLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java)
        val ctx = AdContext(Plutus.InitParam(RuntimeEnvironment.getApplication(), activity.get()))
        val slot = AdSlot(ctx, AdChannelManager(ctx))
        slot.configure(AdSlotInfo(ctx, AdType.IS, 1,
            AdSlotBean(1, "home", "Interstitial", 0, "", 1, 1, 1, 0, 0, 0, "", emptyList(), emptyList())))
        val answers = CopyOnWriteArrayList<String>()

        // The first callback queues a second request while it is being answered. That inner
        // callback is expected to wait for a later load rather than be answered in the same pass
        // or more than once.
        slot.requestAd { answers += "first $it"; slot.requestAd { answers += "again $it" } }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds, calling requestAd with no callback to start the load that
        // answers the queued request. Answers may land on another thread, hence the copy-on-write
        // list.
        while (answers.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            slot.requestAd()
        }

        // Exactly two answers in order. A callback answered twice would show up as a third entry.
        assertEquals(listOf("first false", "again false"), answers)
    }
}
