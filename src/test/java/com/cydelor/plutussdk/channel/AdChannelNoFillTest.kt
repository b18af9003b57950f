/*
 * Builds an SDK AdContext around a test activity and, for each network, makes a channel with
 * AdChannel.create. It launches loadAd or bidAd on the context's task runner and waits on the main
 * looper for the callback. Most loads must answer with a FailedAdUnit in the ShowFailed state that
 * carries the network's error text. A missing id, a mismatched ad type pair or a channel type with
 * no SDK answers with a DefaultAdUnit instead. Two bid tests check Mintegral's shared default bid
 * and the unit Pangle's bid carries into the next load.
 */
package com.cydelor.plutussdk.channel

import android.app.Activity
import android.os.Looper
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.channel.unitImpl.DefaultAdUnit
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.loader.AdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each ad network is asked for an ad through its channel, as the loaders ask; the networks never
 * fill here, and every channel must still answer its callback with a unit that is not ready.
 */
@RunWith(RobolectricTestRunner::class)
class AdChannelNoFillTest {
    /**
     * Set in setUp before each test; every channel is created against this context.
     */
    private lateinit var ctx: AdContext

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java)
        ctx = AdContext(Plutus.InitParam(RuntimeEnvironment.getApplication(), activity.get()))
        // started after the SDK context, whose lifecycle tracker then knows it as the top activity
        activity.setup()
    }

    /**
     * Starts the call with a callback that stores its answer, then drains the main looper in 5 ms
     * rounds until an answer arrives or 10 s pass. With no answer it throws an AssertionError, so
     * a silent channel fails the test rather than hanging it.
     */
    private fun <T : Any> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result ?: throw AssertionError("the channel never answered")
    }

    /**
     * Puts the same ad type in both type slots with loader type None. It runs loadAd inside
     * ctx.launchTask and returns the first unit the callback gives.
     */
    private fun load(type: AdChannelType, appId: String, adType: AdType, unitId: String = "unit-1"): AdUnit {
        val chl = AdChannel.create(ctx, type, appId)
        val param = AdLoadParam(type, adType, adType, AdLoader.Type.None, unitId, 2.0)
        return await { cb -> ctx.launchTask { chl.loadAd(param, cb) } }
    }

    /**
     * The unit's text is the assert message, so a failure shows what came back instead. Not
     * available means isAvailable returns false.
     */
    private fun assertNoFill(unit: AdUnit) {
        assertTrue("$unit", unit is FailedAdUnit)
        assertEquals(AdUnit.Status.ShowFailed, unit.status)
        assertFalse(unit.isAvailable())
    }

    @Test
    fun admobInterstitialReportsNoFillWithTheNetworksCode() {
        val unit = load(AdChannelType.Admob, "ca-app-pub-0~1", AdType.IS)
        assertNoFill(unit)
        // The unit's error text keeps the network's own code and message.
        assertEquals("errCode:3, msg:No fill.", unit.error.toString())
    }

    @Test
    fun admobWithoutAnAppIdFailsItsInitTwiceAndNeverLoads() {
        // no id given and none in the manifest's meta-data: init fails, the retry fails too
        assertTrue(load(AdChannelType.Admob, "", AdType.IS) is DefaultAdUnit)
    }

    @Test
    fun admobRewardedWithoutAUnitIdAnswersOnceWithTheDefaultUnit() {
        val chl = AdChannel.create(ctx, AdChannelType.Admob, "ca-app-pub-0~1")
        val param = AdLoadParam(AdChannelType.Admob, AdType.RW, AdType.RW, AdLoader.Type.None, "", 2.0)
        val answers = mutableListOf<AdUnit>()
        // Each answer is recorded before being passed on, and one more drain after await returns
        // would catch a second callback.
        await<AdUnit> { cb -> ctx.launchTask { chl.loadAd(param) { answers += it; cb(it) } } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, answers.size)
        assertTrue(answers[0] is DefaultAdUnit)
    }

    @Test
    fun maxBannerReportsNoFill() {
        assertNoFill(load(AdChannelType.Max, "max-key", AdType.BA))
    }

    @Test
    fun maxInterstitialWithAmazonSlotStillAsksMaxAfterTheMissingBid() {
        // Both the key and the unit carry an extra part after '#', unlike the plain Max banner
        // load. The result must still be a no-fill with code -1.
        val unit = load(AdChannelType.Max, "max-key#amazon-app", AdType.IS, "max-unit#amazon-slot")
        assertNoFill(unit)
        assertEquals("errCode:-1, msg:No fill", unit.error.toString())
    }

    @Test
    fun toponRewardedAndTradplusInterstitialReportNoFill() {
        assertNoFill(load(AdChannelType.Topon, "app#key", AdType.RW))
        assertNoFill(load(AdChannelType.Tradplus, "tp-app", AdType.IS))
    }

    @Test
    fun toponSplashFedByABannerUnitAnswersWithTheDefaultUnit() {
        val chl = AdChannel.create(ctx, AdChannelType.Topon, "app#key")
        // The two ad type slots differ here, SP then BA, unlike the other loads, and this pair
        // answers with a DefaultAdUnit.
        val param = AdLoadParam(AdChannelType.Topon, AdType.SP, AdType.BA, AdLoader.Type.None, "unit-1", 2.0)
        assertTrue(await<AdUnit> { cb -> ctx.launchTask { chl.loadAd(param, cb) } } is DefaultAdUnit)
    }

    @Test
    fun heliumAndDigitalTurbineRewardedReportNoFill() {
        assertNoFill(load(AdChannelType.Helium, "app#sign", AdType.RW))
        assertNoFill(load(AdChannelType.Digitalturbine, "dt-app", AdType.RW))
    }

    @Test
    fun pangleNativeFallsBackToTheChannelsDefaultUnit() {
        val unit = load(AdChannelType.Pangle, "pangle-app", AdType.NA)
        assertTrue(unit is DefaultAdUnit)
        // isReady is false for the default unit too.
        assertFalse(unit.isReady())
    }

    @Test
    fun mintegralBidWithoutAnOfferIsTheDefaultBid() {
        val chl = AdChannel.create(ctx, AdChannelType.Mintegral, "app#key")
        val param = AdLoadParam(AdChannelType.Mintegral, AdType.IS, AdType.IS, AdLoader.Type.None, "mb-unit", 2.0)
        val bid = await<AdBidParam> { cb -> ctx.launchTask { chl.bidAd(param, cb) } }
        // assertSame requires the shared AdBidParam.DEFAULT instance itself, not an equal copy.
        assertSame(AdBidParam.DEFAULT, bid)
    }

    @Test
    fun mintegralLoadWithoutAWonBidFailsAtOnce() {
        val unit = load(AdChannelType.Mintegral, "app#key", AdType.RW)
        assertNoFill(unit)
        // A Mintegral load without a won bid fails at once with this fixed error text.
        assertEquals("errCode:-1, msg:no bidTResponse", unit.error.toString())
    }

    @Test
    fun pangleBidCarriesItsLoadedUnitWhichTheNextLoadHandsBack() {
        val chl = AdChannel.create(ctx, AdChannelType.Pangle, "pangle-app")
        val param = AdLoadParam(AdChannelType.Pangle, AdType.IS, AdType.IS, AdLoader.Type.None, "p-unit", 2.0)
        val bid = await<AdBidParam> { cb -> ctx.launchTask { chl.bidAd(param, cb) } }
        // The bid is not enabled, yet its extras hold a loaded unit under "PendingUnit".
        assertFalse(bid.enabled)
        val pending = bid.extras.get<AdUnit>("PendingUnit")!!
        // Copying the bid extras into the load parameters is followed by a load that must hand
        // back that same instance, as assertSame checks.
        param.putAll(bid.extras)
        assertSame(pending, await<AdUnit> { cb -> ctx.launchTask { chl.loadAd(param, cb) } })
    }

    @Test
    fun aChannelTypeWithoutAnSdkAnswersWithTheDefaultUnit() {
        // Unity with an empty app id still answers the callback, with the DefaultAdUnit.
        assertTrue(load(AdChannelType.Unity, "", AdType.IS) is DefaultAdUnit)
    }
}
