/*
 * Checks three things about AdLoadParam. The first is how its floor price relates to eCPM and
 * equality. The second is how a view size and an AdChoices placement set on a load param carry
 * into an AdShowParam. The third is what layout size createLayoutParams gives each view size.
 * Every param here comes from one helper with fixed channel and ad types, so only unit id, eCPM
 * and level differ between compared values.
 */
package com.cydelor.plutussdk.channel

import android.view.ViewGroup
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.loader.AdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The parameters a channel loads from, and the size a banner or MREC view is given. */
@RunWith(RobolectricTestRunner::class)
class AdLoadParamTest {

    /**
     * Defaults are unit id "u", eCPM 1.5 and level 1. Each comparison below overrides just one of
     * them to see whether that field takes part in equality.
     */
    private fun param(unitId: String = "u", ecpm: Double = 1.5, level: Int = 1) =
        AdLoadParam(AdChannelType.Max, AdType.BA, AdType.BA, AdLoader.Type.None, unitId, ecpm, level)

    @Test
    fun floorPriceIsTheEcpmUntilOneIsSetAndDoesNotTellParamsApart() {
        val p = param()
        assertEquals(1.5, p.floorPrice, 0.0)
        // withFloorPrice changes p in place and its return value is ignored. p is then expected to
        // report 0.8 while still equalling a fresh param whose floor reads 1.5.
        p.withFloorPrice(0.8)
        assertEquals(0.8, p.floorPrice, 0.0)
        // A different level still compares equal and hashes alike, while a different unit id or
        // eCPM does not.
        assertEquals(param(level = 3), p)
        assertEquals(param().hashCode(), p.hashCode())
        assertNotEquals(param(unitId = "v"), p)
        assertNotEquals(param(ecpm = 2.0), p)
    }

    @Test
    fun viewSizeAndChoicesTravelInTheParamsAndCopyOver() {
        val shown = AdShowParam().setShowLogo(true)
        val load = param()
        load.setViewSize(AdViewSize.RectangleViewSize()).setChoicesPlacement(AdChoicesPlacement.BOTTOM_LEFT)
        // putAll adds load's entries to shown without dropping the logo flag set before, so both
        // read back.
        shown.putAll(load)
        assertEquals(true, shown.get<Boolean>("ShowLogoActivity"))
        assertEquals(AdChoicesPlacement.BOTTOM_LEFT, shown.getOrDefault("AdChoicesPlacement", AdChoicesPlacement.TOP_RIGHT))
        // A param never given a placement yields whatever default the caller passes.
        assertEquals(AdChoicesPlacement.TOP_RIGHT, param().getOrDefault("AdChoicesPlacement", AdChoicesPlacement.TOP_RIGHT))
    }

    @Test
    fun rectangleGets300x250DpAndEveryOtherSizeAFullWidthBanner() {
        val context = RuntimeEnvironment.getApplication()
        val density = context.resources.displayMetrics.density
        val mrec = createLayoutParams(context, AdViewSize.RectangleViewSize())
        // At a density of 2 the rectangle is 600 by 500 pixels. Math.round keeps the comparison
        // exact at fractional densities such as 1.5.
        assertEquals(Math.round(300 * density), mrec.width)
        assertEquals(Math.round(250 * density), mrec.height)
        // Both null and an adaptive size, whatever its numbers, are expected to give the
        // full-width banner 50 dp high.
        for (size in listOf(null, AdViewSize.AdaptiveViewSize(320, 100))) {
            val banner = createLayoutParams(context, size)
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.width)
            assertEquals(Math.round(50 * density), banner.height)
        }
    }
}
