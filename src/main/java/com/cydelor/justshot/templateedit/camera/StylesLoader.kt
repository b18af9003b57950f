/*
 * Fetches the age, gender and global cartoon style lists from the network at most once a day and
 * caches the raw response strings in MMKV. Each public loader reads a per-list timestamp key and
 * compares it with the current time in seconds. If the list is stale and no request is in flight,
 * the loader marks the key as loading and sends a request. The matching completion handler stores
 * a non-empty result with a new timestamp, then clears the loading flag. Both global cartoon
 * loaders share one timestamp and loading key, so a request from either blocks the other until it
 * completes.
 */
package com.cydelor.justshot.templateedit.camera

import android.content.Context
import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.template.http.StNetWorkEntity
import com.cydelor.util.MMKVHelper

object StylesLoader {

    private const val globalCartoonGroupId = "2062"

    /**
     * Keyed by each list's timestamp key; true while a request for that list is outstanding, so
     * repeat calls return early instead of sending duplicates.
     */
    private val loadingFlags = mutableMapOf<String, Boolean>()

    private fun onAgeStylesLoaded(key: String, result: String?) {
        LogUtil.log("StylesLoader", "Load age styles done! $result")
        // A null or empty result leaves the stored timestamp untouched, so the next load call
        // retries; the flag below is cleared either way so the list never stays stuck in loading
        // state.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.log("StylesLoader", "Age styles load success!")
            MMKVHelper.encodeValue("config_age_list", result!!)
            MMKVHelper.encodeValue(key, System.currentTimeMillis() / 1000)
        }
        loadingFlags[key] = false
    }

    private fun onGenderStylesLoaded(key: String, result: String?) {
        LogUtil.log("StylesLoader", "Load gender styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            LogUtil.log("StylesLoader", "Gender styles load success!")
            MMKVHelper.encodeValue("config_gender_list", result!!)
            MMKVHelper.encodeValue(key, System.currentTimeMillis() / 1000)
        }
        loadingFlags[key] = false
    }

    private fun onGlobalCartoonStylesLoaded(key: String, result: String?) {
        LogUtil.log("StylesLoader", "Load Globalcartoon styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            LogUtil.log("StylesLoader", "GlobalCartoon styles load success!")
            MMKVHelper.encodeValue("config_global_cartoon_list", result!!)
            MMKVHelper.encodeValue(key, System.currentTimeMillis() / 1000)
        }
        loadingFlags[key] = false
    }

    private fun onGlobalCartoonStylesLoadedWithCallback(
        key: String, callback: PathCallback<String>, result: String?
    ) {
        LogUtil.log("StylesLoader", "Load Globalcartoon styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            LogUtil.log("StylesLoader", "GlobalCartoon styles load success!")
            MMKVHelper.encodeValue("config_global_cartoon_list", result!!)
            MMKVHelper.encodeValue(key, System.currentTimeMillis() / 1000)
        }
        // The callback gets the raw result, null or empty included, before the loading flag is
        // cleared.
        callback.onResult(result)
        loadingFlags[key] = false
    }

    /**
     * Only the engine value differs between callers; the other entries are fixed.
     */
    private fun buildRequestParams(context: Context, engine: String): HashMap<String, String> {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["engine"] = engine
        hashMap["platform"] = "1"
        hashMap["urlType"] = "3"
        hashMap["pkg"] = "com.example.app"
        return hashMap
    }

    fun loadAgeStyles(context: Context) {
        val key = "config_age_list_time"
        // Defaults to 0 when nothing is stored, so a first run always counts as stale and fetches.
        val last = MMKVHelper.decodeValue(key, 0L) as Long
        val now = System.currentTimeMillis() / 1000
        // Stale means more than 86400 seconds since the last success: last = 1000 and now = 87401
        // gives 86401 and loads, while now = 87400 does not.
        if (now - last > 60 * 60 * 24) {
            if (loadingFlags[key] == true) {
                return
            }
            loadingFlags[key] = true

            LogUtil.log("StylesLoader", "Start to load age styles!")
            StNetWorkEntity.INSTANCE.requestAlgoList(
                context,
                buildRequestParams(context, "age_change")
            ) {
                onAgeStylesLoaded(key, it)
            }
        }
    }

    fun loadGenderStyles(context: Context) {
        val key = "config_gender_list_time"
        val last = MMKVHelper.decodeValue(key, 0L) as Long
        val now = System.currentTimeMillis() / 1000
        if (now - last > 60 * 60 * 24) {
            if (loadingFlags[key] == true) {
                return
            }
            loadingFlags[key] = true

            LogUtil.log("StylesLoader", "Start to load gender styles!")
            StNetWorkEntity.INSTANCE.requestAlgoList(
                context,
                buildRequestParams(context, "gender_change")
            ) {
                onGenderStylesLoaded(key, it)
            }
        }
    }

    fun loadGlobalCartoonStyles(context: Context) {
        val key = "config_global_cartoon_list_time"
        val last = MMKVHelper.decodeValue(key, 0L) as Long
        val now = System.currentTimeMillis() / 1000
        if (now - last > 60 * 60 * 24) {
            if (loadingFlags[key] == true) {
                return
            }
            loadingFlags[key] = true
            LogUtil.log("StylesLoader", "Start to load Globalcartoon styles!")
            // Requested by group id rather than engine parameters, and stored under the global
            // cartoon config key.
            StNetWorkEntity.INSTANCE.requestAlgoListByGroupId(
                context, globalCartoonGroupId
            ) {
                onGlobalCartoonStylesLoaded(key, it)
            }
        }
    }

    fun loadGlobalCartoonStylesWithCallback(context: Context, callback: PathCallback<String>) {
        val key = "config_global_cartoon_list_time"
        val last = MMKVHelper.decodeValue(key, 0L) as Long
        val now = System.currentTimeMillis() / 1000
        // When the list is still fresh or a request is already in flight, the callback is never
        // invoked, so callers must not wait on it in those cases.
        if (now - last > 60 * 60 * 24) {
            if (loadingFlags[key] == true) {
                return
            }
            loadingFlags[key] = true
            LogUtil.log("StylesLoader", "Start to load Globalcartoon styles!")
            StNetWorkEntity.INSTANCE.requestAlgoListByGroupId(
                context, globalCartoonGroupId
            ) {
                onGlobalCartoonStylesLoadedWithCallback(key, callback, it)
            }
        }
    }
}
