/*
 * Persists ad timestamps and config strings in a key-value store. MMKV is used once its root
 * directory is set; otherwise the app's SharedPreferences file of the same name is used.
 * initStorage has to run before MMKV can be chosen. If the native library fails to load, the root
 * directory stays null and all reads and writes go to SharedPreferences. Last-show times are
 * stored per ad type and placement under a type prefix followed by the placement id, and getters
 * fall back to fixed defaults when nothing is stored.
 */
package com.cydelor.plutussdk.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.getkeepsafe.relinker.MissingLibraryException
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.common.AdType

class AdSpManager(private val context: Context, private val fileName: String = FILE_NAME) {
    companion object {
        private const val KEY_LAST_REQUEST_TIME = "last_request_time"

        private const val KEY_FIRST_INSTALL_TIME = "first_install_time"

        private const val KEY_AD_SCENE = "ad_scene_key"
        private const val KEY_AD_CONFIG = "ad_config_key"
        private const val KEY_AB_TEST_INFO = "ab_test_info"

        /**
         * Only these four ad types get a prefix; any other type yields an empty prefix. For such a
         * type, getLastShowTime returns the default and setLastShowTime writes nothing.
         */
        private fun keyPrefix(type: AdType): String {
            return when (type) {
                AdType.SP -> KEY_LAST_REQ_SPLASH_TIME
                AdType.IS -> KEY_LAST_REQ_INTERSTITIAL_TIME
                AdType.RW -> KEY_LAST_REQ_REWARD_TIME
                AdType.RWIS -> KEY_LAST_REQ_REWARD_INTERSTITIAL_TIME
                else -> ""
            }
        }

        private const val KEY_LAST_REQ_SPLASH_TIME = "splash_last_show_time"
        private const val KEY_LAST_REQ_INTERSTITIAL_TIME = "interstitial_last_show_time"
        private const val KEY_LAST_REQ_REWARD_TIME = "reward_last_show_time"
        private const val KEY_LAST_REQ_REWARD_INTERSTITIAL_TIME = "reward_interstitial_last_show_time"

        private const val FILE_NAME = "plutus_data"

        private const val LOG_TAG = "[Plutus]AdSPManager"
    }
    fun initStorage() {
        val start = System.currentTimeMillis()
        initMmkv()
        LogUtil.info(LOG_TAG, "====>initMMKV cost: ${System.currentTimeMillis() - start}ms")

    }

    private fun applyEditor(editor: SharedPreferences.Editor) {
        // MMKV writes immediately; only SharedPreferences needs apply()
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            //sp
            editor.apply()
        }
    }

    private fun getLongPref(key: String, defValue: Long): Long {
        return getPreferences().getLong(key, defValue)
    }

    /**
     * The backend is chosen on every call, not cached, so it follows whether MMKV has been
     * initialized at that moment.
     */
    private fun getPreferences(): SharedPreferences {
        //MMKV
        return if (MMKV.getRootDir() != null) {
            MMKV.mmkvWithID(fileName)
        } else {
            //SP
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
    }

    private fun getStringPref(key: String, defValue: String): String {
        // A null from the store is mapped back to the caller's default, so the result is never
        // null.
        return getPreferences().getString(key, defValue) ?: defValue
    }

    private fun initMmkv() {
        // Skips initialization when MMKV already has a root directory, so repeated initStorage
        // calls do no work.
        if (MMKV.getRootDir() == null) {
            try {
                // MMKV's native libraries are loaded through ReLinker via loadLibrary rather than
                // the default loader.
                MMKV.initialize(context) { libName: String? ->
                    this.loadLibrary(
                        libName
                    )
                }
            } catch (error: UnsatisfiedLinkError) {
                // The link error is logged and swallowed, so the root directory stays null and
                // storage falls back to SharedPreferences.
                LogUtil.e(LOG_TAG, "initMMKV UnsatisfiedLinkError: $error")
            }
        }
    }

    private fun loadLibrary(libName: String?) {
        try {
            ReLinker.loadLibrary(context, libName)
        } catch (e: MissingLibraryException) {
            // A missing library is logged and not rethrown to MMKV.
            LogUtil.e(LOG_TAG, e.toString())
        }
    }

    private fun putLongPref(key: String, value: Long) {
        // This is Kotlin's scope-function apply on the editor, not SharedPreferences.apply; the
        // commit decision is left to applyEditor.
        getPreferences().edit().putLong(key, value).apply {
            applyEditor(this)
        }
    }

    private fun putStringPref(key: String, value: String) {
        getPreferences().edit().putString(key, value).apply {
            applyEditor(this)
        }
    }

    fun getLastShowTime(type: AdType, posId: Int, defValue: Long): Long {
        val keyPrefix: String = keyPrefix(type)
        return if (keyPrefix.isNotEmpty()) {
            // The key is the prefix joined with the placement id, e.g. type IS with posId 3 reads
            // "interstitial_last_show_time3".
            getLongPref(keyPrefix + posId, defValue)
        } else defValue
    }

    //获取/设置AB测试信息
    fun getAbTestInfo(): String {
        return getStringPref(KEY_AB_TEST_INFO, "")
    }

    fun setAbTestInfo(value: String) {
        putStringPref(KEY_AB_TEST_INFO, value)
    }


    //广告场景Key
    fun getAdSceneKey(): String {
        return getStringPref(KEY_AD_SCENE, "")
    }

    fun setAdSceneKey(value: String) {
        putStringPref(KEY_AD_SCENE, value)
    }

    //广告配置Key
    fun getAdConfigKey(): String {
        return getStringPref(KEY_AD_CONFIG, "")
    }

    fun setAdConfigKey(value: String) {
        putStringPref(KEY_AD_CONFIG, value)
    }

    //获取第一次启动时间(毫秒)
    fun getFirstInstallTime(): Long {
        // A value of 0 means no install time has been recorded yet; AdUserInfoManager treats any
        // value of 0 or below as a first launch.
        return getLongPref(KEY_FIRST_INSTALL_TIME, 0L)
    }

    fun setFirstInstallTime(value: Long) {
        putLongPref(KEY_FIRST_INSTALL_TIME, value)
    }

    fun getLastRequestTime(): Long {
        return getLongPref(KEY_LAST_REQUEST_TIME, 0L)
    }

    fun setLastRequestTime(time: Long) {
        putLongPref(KEY_LAST_REQUEST_TIME, time)
    }

    fun setLastShowTime(type: AdType, posId: Int, value: Long) {
        val keyPrefix: String = keyPrefix(type)
        if (keyPrefix.isNotEmpty()) {
            putLongPref(keyPrefix + posId, value)
        }
    }
}
