package com.cydelor.iaa.sdk

import com.cydelor.common.utils.LogUtil
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "iaa_Server"

/**
 * Keeps a "top percent" configuration from the server. The kind is told by the list its data
 * holds (oneDayEcpm, oneDayARPU, oneDayIPU, oneDayMTC or oneDayETC); an answer that is no such
 * configuration is dropped.
 */
open class TopConfigCallback(private val configId: Int) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val body = response.body()
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            LogUtil.e(TAG, "config $configId failed: ${response.code()}")
            return
        }
        save(configId, body)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        LogUtil.e(TAG, "config $configId failed: $t")
    }

    companion object {
        /** Stores the configuration under its kind; false when the JSON is none of them. */
        fun save(configId: Int, json: String): Boolean {
            val data = try {
                JSONObject(json).optJSONObject("data")
            } catch (e: Exception) {
                null
            } ?: return false
            val saved = when {
                data.has("oneDayEcpm") -> AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_ONE_DAY_ECPM, json, OneDayEcpm::class.java)
                data.has("oneDayARPU") -> AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_ONE_DAY_ARPU, json, One_Day_Arpu::class.java)
                data.has("oneDayIPU") -> AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_ONE_DAY_IPU, json, One_Day_Ipu::class.java)
                data.has("oneDayMTC") -> AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_ONE_DAY_MTC, json, One_Day_Mtc::class.java)
                data.has("oneDayETC") -> AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_ONE_DAY_ETC, json, One_Day_Etc::class.java)
                else -> null
            }
            LogUtil.log(TAG, "config $configId saved: ${saved != null}")
            return saved != null
        }
    }
}

class ConfigCallback1 : TopConfigCallback(1)
class ConfigCallback2 : TopConfigCallback(2)
class ConfigCallback3 : TopConfigCallback(3)
class ConfigCallback4 : TopConfigCallback(4)
class ConfigCallback5 : TopConfigCallback(5)

/** Keeps the automatic event configuration from the server. */
class AutoConfigCallback : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        val body = response.body()
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            LogUtil.e(TAG, "auto config failed: ${response.code()}")
            return
        }
        AnalyticsHelper.saveConfig(AnalyticsHelper.KEY_AUTO_CONFIG, body, AutoIaaConfig::class.java)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        LogUtil.e(TAG, "auto config failed: $t")
    }
}
