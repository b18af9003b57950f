/*
 * Turns ad and app activity into analytics events. Impressions, fills, revenue and launches update
 * counters and timestamps kept in AnalyticsHelper. The updated value is then compared, for the
 * current country, against per-country tier thresholds read through the oneDay* properties. The
 * highest tier reached selects an event ID, which EventRecorder or FirebaseAnalytics records. Most
 * one-day checks run inside IaaInitializer.ifOneDayEnd or ifOneWeekEnd blocks. Each tier event is
 * recorded only while AnalyticsHelper.isEventPending reports its ID as pending.
 */
package com.cydelor.iaa.sdk

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.common.EventRecorder
import com.cydelor.iaa.sdk.common.IaaInitializer
import com.cydelor.iaa.sdk.common.WeakObservableProperty
import com.cydelor.iaa.sdk.constant.EventGroup
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * Analytics IAA ads related events.
 */
object IaaAdsAnalytic {
    private const val TAG = "iaa_AdsAnalytic"

    /**
     * The lazy delegate caches its first result, including null, so a context that IaaInitializer
     * sets after the first access is never seen here.
     */
    private val appContext: Context? by lazy {
        IaaInitializer.appContext
    }

    /**
     * Each tier table is read from AnalyticsHelper through WeakObservableProperty; a null table,
     * or a table with no entry for the country, makes the matching dispatch a no-op.
     */
    private val oneDayEcpm: OneDayEcpm? by WeakObservableProperty { AnalyticsHelper.oneDayEcpm }
    private val oneDayArpu: One_Day_Arpu? by WeakObservableProperty { AnalyticsHelper.oneDayArpu }
    private val oneDayIpu: One_Day_Ipu? by WeakObservableProperty { AnalyticsHelper.oneDayIpu }
    private val oneDayMtc: One_Day_Mtc? by WeakObservableProperty { AnalyticsHelper.oneDayMtc }
    private val oneDayEtc: One_Day_Etc? by WeakObservableProperty { AnalyticsHelper.oneDayEtc }

    /**
     * Ordered from the lowest tier to the highest, so supplementOneDayEvents(i) covers every tier
     * up to index i. The top10 ID is not listed here because nothing ranks above it.
     */
    private val adltvEventIds = arrayOf(
        "adltv_oneday_top90percent",
        "adltv_oneday_top80percent",
        "adltv_oneday_top70percent",
        "adltv_oneday_top60percent",
        "adltv_oneday_top50percent",
        "adltv_oneday_top40percent",
        "adltv_oneday_top30percent",
        "adltv_oneday_top20percent"
    )

    /**
     * Counts an ad impression.
     */
    fun reportImpression() {
        LogUtil.d(TAG, "impression!")
        // When the stored count is null, the safe call keeps it null and null is written back, so
        // counting never starts from that state.
        var totalImpressions = AnalyticsHelper.totalImpressions
        totalImpressions = totalImpressions?.plus(1)
        LogUtil.d(TAG, "Total impressions: $totalImpressions")
        AnalyticsHelper.totalImpressions = totalImpressions
    }

    /**
     * Records a template click for making a video.
     */
    fun reportVideoPress() {
        LogUtil.d(TAG, "makeVideoPress!")
        // Recorded on every press, before the country check and outside the one-day block.
        EventRecorder.recordEvent(appContext, "home_template_click")
        // The configured count, not a running total, is what gets compared against the MTC
        // thresholds.
        val singleCount = Properties.videoConfig().count
        // Without a known country no tier can match, so the method returns after the click event.
        val countryCode = AnalyticsHelper.countryCode ?: return
        IaaInitializer.ifOneDayEnd {
            dispatchTopEvents(
                singleCount * 1f,
                countryCode,
                oneDayMtc?.data?.oneDayMTC,
                EventGroup.videoPressGroup()
            )
        }
    }

    /**
     * Called when edit resource shows.
     */
    fun reportEditResImpression() {
        IaaInitializer.ifOneDayEnd {
            val singleCount = Properties.editResConfig().count
            // Returning from the lambda only skips the dispatch; the rest of the method is
            // unaffected.
            val countryCode = AnalyticsHelper.countryCode ?: return@ifOneDayEnd
            dispatchTopEvents(
                singleCount * 1f,
                countryCode,
                oneDayEtc?.data?.oneDayETC,
                EventGroup.editResGroup()
            )
        }
    }

    /**
     * Called when preview resource shows.
     */
    fun reportPreviewResImpression() {
        // Same flow as reportEditResImpression, but it uses the preview count and the MTC
        // thresholds.
        IaaInitializer.ifOneDayEnd {
            val singleCount = Properties.previewConfig().count
            val countryCode = AnalyticsHelper.countryCode ?: return@ifOneDayEnd
            dispatchTopEvents(
                singleCount * 1f,
                countryCode,
                oneDayMtc?.data?.oneDayMTC,
                EventGroup.previewResGroup()
            )
        }
    }

    /**
     * Called when daily launch.
     */
    fun reportRetention() {
        LogUtil.d(TAG, "retention!")
        val newUserState = AnalyticsHelper.newUserState
        // A state of 0 marks a first launch; both fields get the local day start in epoch seconds.
        if (newUserState == 0L) {
            LogUtil.d(TAG, "New user start first time!")
            val today = todayStartEpoch()
            AnalyticsHelper.newUserState = today
            AnalyticsHelper.newUserStart = today
            return
        }
        // A state of -1 is terminal, so no retention events fire after the window has closed.
        if (newUserState == -1L) {
            LogUtil.d(TAG, "New user flow terminated!")
            return
        }
        // Both values are in seconds. retentionInterval is a pair: the first bound separates
        // repeat launches on the same day, and launches from the second bound on end the flow.
        val currentTime = AnalyticsHelper.currentDayEpoch
        val interval = AnalyticsHelper.retentionInterval
        if (currentTime < interval.first) {
            LogUtil.d(TAG, "Already startup today,Do nothing!")
            return
        }
        // The window is still open: this is the first launch of a later day.
        if (currentTime < interval.second) {
            val during = currentTime - newUserState!!
            // Whole days since the first launch, by integer division. For example, 90000 s gives
            // day 1 and 200000 s gives day 2. Days 3 to 6 give no event, and any day of 7 or more
            // gives day7_retention.
            val day = (during / (3600 * 24)).toInt()
            var id: String? = null
            if (day == 1) {
                id = "day1_retention"
            } else if (day == 2) {
                id = "day2_retention"
            } else if (day >= 7) {
                id = "day7_retention"
            }
            LogUtil.d(TAG, "retention ad event! id=$id")
            if (id != null) {
                EventRecorder.recordEvent(appContext, id)
            }
            // Stores the lower bound so that a later launch on the same day hits the early return.
            AnalyticsHelper.newUserStart = interval.first
        } else {
            LogUtil.d(TAG, "Terminate new user flow!")
            // Once the flow is closed it stays closed; the state-0 branch never runs again.
            AnalyticsHelper.newUserState = -1L
        }
    }

    private fun todayStartEpoch(): Long {
        return dayStartEpoch(Date())
    }

    /**
     * Uses the default time zone. Milliseconds are not cleared, but the division by 1000 truncates
     * them, so the result is local midnight in whole seconds.
     */
    private fun dayStartEpoch(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time.time / 1000
    }

    /**
     * Called when ad revenue is paid.
     * @param adType could be null, reward,inter type should be "Rewarded", "Interstitial"
     */
    fun reportRevenue(revenue: Double, adType: String? = null) {
        val currentRevenue = 1 * revenue
        LogUtil.d(TAG, "revenue=$currentRevenue, ad type $adType")
        // Only these two exact strings take part in the weekly total; null and any other type skip
        // this block.
        if (adType == "Rewarded" || adType == "Interstitial") {
            IaaInitializer.ifOneWeekEndUnModified {
                // The weekly total is cumulative; the Firebase event below carries the whole
                // week's sum, not this payment.
                val totalWeekRevenue = AnalyticsHelper.weekRevenue?.plus(revenue * 1)
                LogUtil.d(TAG, "In current week, total revenue $totalWeekRevenue")
                AnalyticsHelper.weekRevenue = totalWeekRevenue

                appContext?.let {
                    LogUtil.d(TAG, "upload to firebase only!")
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
                    Bundle().let { bundle ->
                        bundle.putDouble("Value", totalWeekRevenue!!)
                        firebaseAnalytics.logEvent("Ad_Totals_Revenue", bundle)
                    }
                }
            }
        }

        // Every payment, of any ad type, adds to the lifetime total used for the ARPU tiers below.
        var totalRevenue = AnalyticsHelper.totalRevenue?.plus(currentRevenue)
        AnalyticsHelper.totalRevenue = totalRevenue

        IaaInitializer.ifOneWeekEnd {
            var periodRevenue = AnalyticsHelper.periodRevenue?.plus(revenue * 1)
            LogUtil.d(TAG, "Period revenue=$periodRevenue")
            // Small amounts accumulate until they reach 0.01. For example, 0.004 is kept, and
            // adding 0.007 gives 0.011, which is uploaded and then reset to 0.0.
            if (periodRevenue!! >= 0.01) {
                val preciseRevenue = BigDecimal.valueOf(periodRevenue)
                // Rounds half up to 6 decimals before upload; both Firebase events below carry the
                // same value in USD.
                val uploadRevenue = preciseRevenue.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble()
                appContext?.let {
                    LogUtil.d(TAG, "upload to firebase only!")
                    // Firebase
                    FirebaseAnalytics.getInstance(it).let { fbAnalytics ->
                        Bundle().let { bundle ->
                            bundle.putDouble("revenue", uploadRevenue)
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                            fbAnalytics.logEvent("Total_Ads_Revenue", bundle)
                        }
                    }
                    FirebaseAnalytics.getInstance(it).let { fbAnalytics ->
                        Bundle().let { bundle ->
                            bundle.putDouble(FirebaseAnalytics.Param.VALUE, uploadRevenue)
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                            fbAnalytics.logEvent("Total_Ads_Revenue_Value", bundle)
                        }
                    }
                }
                periodRevenue = 0.0
            }
            // Stores either the amount still below 0.01 or 0.0 after an upload.
            AnalyticsHelper.periodRevenue = periodRevenue
        }
        LogUtil.d(TAG, "Now the total revenue=$totalRevenue")

        val currentTime = AnalyticsHelper.currentDayEpoch
        // A missing week end counts as 0, so the first call always starts a period. The next end
        // is seven days (604800 s) after the current day epoch.
        if (currentTime >= (AnalyticsHelper.weekEnd ?: 0L)) {
            LogUtil.d(TAG, "Week period update.")
            val nextWeekDuringSeconds = 3600 * 24 * 7
            AnalyticsHelper.weekEnd = nextWeekDuringSeconds + currentTime
        }
        totalRevenue!!

        val countryCode = AnalyticsHelper.countryCode
        LogUtil.d(TAG, "Now the country code=$countryCode")
        // The week bookkeeping above has already run, so only the ARPU tier checks depend on the
        // country.
        if (countryCode == null) {
            return
        }

        val oneDayEnd = AnalyticsHelper.getOneDayEnd()

        // ARPU tier events fire only up to the first-day end; the boundary second itself still
        // counts.
        if (currentTime > oneDayEnd) {
            return
        }

        // Thresholds are expected to fall from top10 to top90, because the else-if chain takes the
        // first bound met, which is the highest tier reached.
        oneDayArpu?.data?.oneDayARPU?.forEach {
            if (it.country == countryCode) {
                var arpuEventId: String? = null
                if (totalRevenue!! >= it.topValue.top10) {
                    arpuEventId = "adltv_oneday_top10percent"
                    // Supplementing before the main ID fills in skipped lower tiers. For example,
                    // reaching top30 passes index 5, which covers top90 through top40.
                    supplementOneDayEvents(7)
                } else if (totalRevenue!! >= it.topValue.top20) {
                    arpuEventId = "adltv_oneday_top20percent"
                    supplementOneDayEvents(6)
                } else if (totalRevenue!! >= it.topValue.top30) {
                    arpuEventId = "adltv_oneday_top30percent"
                    supplementOneDayEvents(5)
                } else if (totalRevenue!! >= it.topValue.top40) {
                    arpuEventId = "adltv_oneday_top40percent"
                    supplementOneDayEvents(4)
                } else if (totalRevenue!! >= it.topValue.top50) {
                    arpuEventId = "adltv_oneday_top50percent"
                    supplementOneDayEvents(3)
                } else if (totalRevenue!! >= it.topValue.top60) {
                    arpuEventId = "adltv_oneday_top60percent"
                    supplementOneDayEvents(2)
                } else if (totalRevenue!! >= it.topValue.top70) {
                    arpuEventId = "adltv_oneday_top70percent"
                    supplementOneDayEvents(1)
                } else if (totalRevenue!! >= it.topValue.top80) {
                    arpuEventId = "adltv_oneday_top80percent"
                    supplementOneDayEvents(0)
                } else if (totalRevenue!! >= it.topValue.top90) {
                    // The lowest tier has nothing below it, so nothing is supplemented.
                    arpuEventId = "adltv_oneday_top90percent"
                }

                // The selected tier itself is recorded only while it is still pending; this is
                // checked after the supplements.
                arpuEventId?.let { id ->
                    if (AnalyticsHelper.isEventPending(id)) {
                        LogUtil.d(TAG, "one day revenue ad event! id=$id")
                        EventRecorder.recordEvent(appContext, id)
                    } else {
                        LogUtil.d(
                            TAG,
                            "one day revenue have occurred! id=$id"
                        )
                    }
                }
            }
        }
    }

    /**
     * Called when an ad is filled.
     *
     * @param format ad format, only "Rewarded" and "Interstitial" are counted
     * @param price ad price
     */
    fun reportFill(format: String, price: BigDecimal) {
        LogUtil.d(TAG, "Do fill, format=$format, price=$price")
        val countryCode = AnalyticsHelper.countryCode
        LogUtil.d(TAG, "Now the country code=$countryCode")
        // The country check comes before the format check, so fills made while the country is
        // unknown are never counted.
        if (countryCode == null) {
            return
        }

        if (format != "Rewarded" && format != "Interstitial") {
            LogUtil.d(
                TAG,
                "Ad format=$format, Not Reward or Inter, IGNORE!"
            )
            return
        }
        IaaInitializer.ifOneDayEnd {
            // Only rewarded and interstitial fills are counted here, and only within the one-day
            // block.
            var interOrRewardImpressions = AnalyticsHelper.interOrRewardImpressions?.plus(1)
            AnalyticsHelper.interOrRewardImpressions = interOrRewardImpressions
            LogUtil.d(
                TAG,
                "Total InterOrReward impressions: $interOrRewardImpressions"
            )
            // Maps the fill count to one of nine IPU tiers. The callback receives the tier's
            // threshold, which is what is sent as the adecpm parameter.
            dispatchTopEventsWithCallback(
                interOrRewardImpressions!!.toFloat(),
                countryCode,
                oneDayIpu?.data?.oneDayIPU,
                EventGroup.interOrRewardGroup()
            ) { likelyValue: Float, eventId: String ->
                if (AnalyticsHelper.isEventPending(eventId)) {
                    LogUtil.d(
                        TAG,
                        "InterOrReward impression one day event! id=$eventId"
                    )
                    EventRecorder.recordEventWithParam(
                        appContext,
                        eventId,
                        "adecpm",
                        likelyValue.toString()
                    )
                } else {
                    LogUtil.d(
                        TAG,
                        "InterOrReward impression one day event have occurred! id=$eventId"
                    )
                }
            }
            // Accumulate the inter/reward revenue and check the average eCPM tiers.
            val priceValue = price.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble()
            // Total revenue
            val interOrRewardRevenue = AnalyticsHelper.interOrRewardRevenue?.plus(priceValue)
            // The running total is kept even when no eCPM event can fire yet, so the later average
            // covers every counted fill.
            AnalyticsHelper.interOrRewardRevenue = interOrRewardRevenue
            LogUtil.d(
                TAG,
                "Total InterOrReward revenue: $interOrRewardRevenue"
            )
            oneDayIpu?.data?.oneDayIPU?.forEach {
                // Only a country whose impressions reach the top50 value uploads the event.
                if (it.country == countryCode) {
                    if (interOrRewardImpressions!! >= it.topValue.top50) {
                        // Average price per fill, turned into eCPM by the ×1000 below. For
                        // example, 0.05 over 20 fills is 0.0025, which gives 2.5.
                        val averageRevenue = interOrRewardRevenue!! / interOrRewardImpressions!!
                        LogUtil.d(
                            TAG,
                            "Total InterOrReward average revenue: $averageRevenue"
                        )
                        // Runs only after enough fills, so the average does not rest on a handful
                        // of prices.
                        dispatchTopEventsWithCallback(
                            averageRevenue.toFloat() * 1000,
                            countryCode,
                            oneDayEcpm?.data?.oneDayEcpm,
                            EventGroup.ecpmGroup()
                        ) { likelyValue: Float, eventId: String ->
                            if (AnalyticsHelper.isEventPending(eventId)) {
                                LogUtil.d(
                                    TAG,
                                    "InterOrReward average one day event! id=$eventId"
                                )
                                EventRecorder.recordEventWithParam(
                                    appContext,
                                    eventId,
                                    "adecpm",
                                    likelyValue.toString()
                                )
                            } else {
                                LogUtil.d(
                                    TAG,
                                    "InterOrReward average one day event have occurred! id=$eventId"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set new country when the current one is empty or unknown.
     */
    fun reportCountry(country: String?) {
        // Empty or null input leaves the stored country and the revenue state untouched.
        if (TextUtils.isEmpty(country)) {
            return
        }
        var currentCountry = AnalyticsHelper.countryCode
        LogUtil.i(TAG, "Current country now=$currentCountry, new=$country")
        // An existing code is replaced only when it is empty or contains "unknow", ignoring case;
        // otherwise the first known country is kept.
        if (TextUtils.isEmpty(currentCountry)) {
            AnalyticsHelper.countryCode = country
        } else if (currentCountry!!.contains("unknow", true)) {
            AnalyticsHelper.countryCode = country
        }
        // Still keep history countryCode.
        reportRevenue(0.0)
    }

    // Supplement the arpu event that should have occurred.
    private fun supplementOneDayEvents(index: Int) {
        // The guard keeps the loop inside the eight-entry adltvEventIds array.
        if (index > 7 || index < 0) {
            return
        }
        // The range is inclusive, so index 0 records only top90, and index 7 records all eight
        // IDs.
        for (i in 0..index) {
            if (AnalyticsHelper.isEventPending(adltvEventIds[i])) { // Supplement only one time.
                LogUtil.d(
                    TAG,
                    "Supplement one day revenue ad event! id=${adltvEventIds[i]}"
                )
                EventRecorder.recordEvent(appContext, adltvEventIds[i])
            }
        }
    }

    /**
     * Five-tier dispatch for the count-based groups: events must hold at least five IDs, ordered
     * from top10 down to top50. A value below top50 records nothing.
     */
    private fun dispatchTopEvents(
        likelyValue: Float,
        country: String,
        topBean: List<SliceCountryTop5f>?,
        events: Array<String>
    ) {
        // Every list entry whose country matches is processed, so duplicate country entries can
        // each record an event.
        topBean?.forEach {
            if (it.country == country) {
                var eventId: String? = null
                if (likelyValue >= it.topValue.top10) {
                    eventId = events[0]
                } else if (likelyValue >= it.topValue.top20) {
                    eventId = events[1]
                } else if (likelyValue >= it.topValue.top30) {
                    eventId = events[2]
                } else if (likelyValue >= it.topValue.top40) {
                    eventId = events[3]
                } else if (likelyValue >= it.topValue.top50) {
                    eventId = events[4]
                }

                // The ID is recorded directly, with no parameter, and only while it is still
                // pending.
                eventId?.let { id ->
                    if (AnalyticsHelper.isEventPending(id)) {
                        LogUtil.d(TAG, "Event occurring! id=$id")
                        EventRecorder.recordEvent(appContext, id)
                    } else {
                        LogUtil.d(TAG, "Event have occurred! id=$id")
                    }
                }
            }
        }
    }

    /**
     * Nine-tier version that leaves recording to the caller. events must hold nine IDs when top90
     * can be reached, and the callback gets the matched threshold with its ID. A null callback
     * makes the call a no-op.
     */
    private fun dispatchTopEventsWithCallback(
        likelyValue: Float,
        country: String,
        topBean: List<SliceCountryTop5f>?,
        events: Array<String>,
        callback: ((Float, String) -> Unit)?
    ) {
        topBean?.forEach {
            if (it.country == country) {
                // Each threshold is expected to be no lower than the next one, because only the
                // first satisfied branch runs.
                if (likelyValue >= it.topValue.top10) {
                    callback?.invoke(it.topValue.top10, events[0])
                } else if (likelyValue >= it.topValue.top20) {
                    callback?.invoke(it.topValue.top20, events[1])
                } else if (likelyValue >= it.topValue.top30) {
                    callback?.invoke(it.topValue.top30, events[2])
                } else if (likelyValue >= it.topValue.top40) {
                    callback?.invoke(it.topValue.top40, events[3])
                } else if (likelyValue >= it.topValue.top50) {
                    callback?.invoke(it.topValue.top50, events[4])
                } else if (likelyValue >= it.topValue.top60) {
                    callback?.invoke(it.topValue.top60, events[5])
                } else if (likelyValue >= it.topValue.top70) {
                    callback?.invoke(it.topValue.top70, events[6])
                } else if (likelyValue >= it.topValue.top80) {
                    callback?.invoke(it.topValue.top80, events[7])
                } else if (likelyValue >= it.topValue.top90) {
                    callback?.invoke(it.topValue.top90, events[8])
                }
            }
        }
    }
}
