package com.cydelor.iaa.sdk

import com.cydelor.common.utils.LogUtil
import com.google.gson.Gson

/**
 * The iaa measures and dates, kept in [sp]: totals of impressions and revenue, the periods
 * (one day, three days, one week) in which the "top percent" events are sent, the new-user
 * retention state, the country, which one-time events were sent, and the configurations the
 * server sent (stored as their JSON). Times are epoch seconds.
 */
object AnalyticsHelper {

    private const val TAG = "iaa_AnalyticsHelper"
    private const val DAY = 24 * 3600L

    internal const val KEY_ONE_DAY_ECPM = "iaa_config_one_day_ecpm"
    internal const val KEY_ONE_DAY_ARPU = "iaa_config_one_day_arpu"
    internal const val KEY_ONE_DAY_IPU = "iaa_config_one_day_ipu"
    internal const val KEY_ONE_DAY_MTC = "iaa_config_one_day_mtc"
    internal const val KEY_ONE_DAY_ETC = "iaa_config_one_day_etc"
    internal const val KEY_AUTO_CONFIG = "iaa_config_auto"

    private val gson = Gson()

    fun getCurrentTime(): Long = System.currentTimeMillis() / 1000

    val currentDayEpoch: Long
        get() = getCurrentTime()

    fun getOneDayEnd(): Long = sp.getLong("iaa_one_day_end", 0L)
    fun setOneDayEnd(value: Long) = sp.putLong("iaa_one_day_end", value)
    fun getThreeDayEnd(): Long = sp.getLong("iaa_three_day_end", 0L)
    fun setThreeDayEnd(value: Long) = sp.putLong("iaa_three_day_end", value)
    fun getOneWeekEnd(): Long = sp.getLong("iaa_one_week_end", 0L)
    fun setOneWeekEnd(value: Long) = sp.putLong("iaa_one_week_end", value)
    fun getOneWeekEndUnModified(): Long = sp.getLong("iaa_one_week_end_unmodified", 0L)
    fun setOneWeekEndUnModified(value: Long) = sp.putLong("iaa_one_week_end_unmodified", value)

    var countryCode: String?
        get() = sp.getString("iaa_country_code", null)
        set(value) = sp.putString("iaa_country_code", value)

    var totalImpressions: Int?
        get() = sp.getInt("iaa_total_impressions", 0)
        set(value) = sp.putInt("iaa_total_impressions", value)

    var interOrRewardImpressions: Int?
        get() = sp.getInt("iaa_inter_reward_impressions", 0)
        set(value) = sp.putInt("iaa_inter_reward_impressions", value)

    var interOrRewardRevenue: Double?
        get() = sp.getDouble("iaa_inter_reward_revenue")
        set(value) {
            sp.putDouble("iaa_inter_reward_revenue", value)
        }

    var totalRevenue: Double?
        get() = sp.getDouble("iaa_total_revenue")
        set(value) {
            sp.putDouble("iaa_total_revenue", value)
        }

    var periodRevenue: Double?
        get() = sp.getDouble("iaa_period_revenue")
        set(value) {
            sp.putDouble("iaa_period_revenue", value)
        }

    var weekRevenue: Double?
        get() = sp.getDouble("iaa_week_revenue")
        set(value) {
            sp.putDouble("iaa_week_revenue", value)
        }

    var weekEnd: Long?
        get() = sp.getLong("iaa_week_end", 0L)
        set(value) = sp.putLong("iaa_week_end", value)

    /** 0 before the first launch, -1 once the retention flow has ended, else its start day. */
    var newUserState: Long?
        get() = sp.getLong("iaa_new_user_state", 0L)
        set(value) = sp.putLong("iaa_new_user_state", value)

    /** The start of the day of the last launch counted for retention. */
    var newUserStart: Long?
        get() = sp.getLong("iaa_new_user_start", 0L)
        set(value) = sp.putLong("iaa_new_user_start", value)

    /**
     * From the day after the last counted launch to the end of the eighth day after the first:
     * a launch before the first bound was already counted today, one after the second ends the
     * flow.
     */
    val retentionInterval: Pair<Long, Long>
        get() = Pair((newUserStart ?: 0L) + DAY, (newUserState ?: 0L) + 8 * DAY)

    fun hasEventOccurred(id: String): Boolean = sp.getBoolean("iaa_event_$id", false)

    fun isEventPending(id: String): Boolean = !hasEventOccurred(id)

    fun isNewEvent(id: String): Boolean = !hasEventOccurred(id)

    fun markEventOccurred(id: String) = sp.putBoolean("iaa_event_$id", true)

    val oneDayEcpm: OneDayEcpm? get() = parse(KEY_ONE_DAY_ECPM, OneDayEcpm::class.java)
    val oneDayArpu: One_Day_Arpu? get() = parse(KEY_ONE_DAY_ARPU, One_Day_Arpu::class.java)
    val oneDayIpu: One_Day_Ipu? get() = parse(KEY_ONE_DAY_IPU, One_Day_Ipu::class.java)
    val oneDayMtc: One_Day_Mtc? get() = parse(KEY_ONE_DAY_MTC, One_Day_Mtc::class.java)
    val oneDayEtc: One_Day_Etc? get() = parse(KEY_ONE_DAY_ETC, One_Day_Etc::class.java)

    fun loadConfiguration(): AutoIaaConfig? = parse(KEY_AUTO_CONFIG, AutoIaaConfig::class.java)

    /** Keeps a configuration the server sent, if it reads as the expected type. */
    internal fun <T> saveConfig(key: String, json: String?, type: Class<T>): T? {
        val parsed = fromJson(json, type) ?: return null
        sp.putString(key, json)
        return parsed
    }

    private fun <T> parse(key: String, type: Class<T>): T? = fromJson(sp.getString(key, null), type)

    private fun <T> fromJson(json: String?, type: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            LogUtil.e(TAG, "bad config ${type.simpleName}: $e")
            null
        }
    }
}
