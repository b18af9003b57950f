/*
 * Holds the country code, attribution channel and a cached user-state flag derived from the stored
 * first install time. The country code prefers the SDK config's channelCode, then an explicit
 * value, then the device locale. The user state is computed on the first getUserState call and
 * reused for the object's lifetime.
 */
package com.cydelor.plutussdk.manager

import android.content.Context
import android.os.Build
import android.os.LocaleList
import com.cydelor.plutussdk.SdkConfig
import java.util.Locale

class AdUserInfoManager(
    private val context: Context,
    private val setting: SdkConfig,
    private val storage: AdSpManager
) {

    /**
     * -1 means not yet computed; otherwise 1 until the stored install time is more than a day old,
     * then 0.
     */
    private var userState = -1
    private var countryCode = ""
    var channel = "organic"

    init {
        // An empty argument makes the country come from the config or the device locale.
        countryCode = resolveCountry("")
    }

    private fun updateUserState() {
        // Computed once, so a long-lived instance keeps its first answer even after a day passes.
        if (userState >= 0) {
            return
        }

        userState = 1
        val oldTime = storage.getFirstInstallTime()
        if (oldTime <= 0) {
            // With no stored time, now is recorded and the state stays 1. A time stored 25 hours
            // ago gives 90,000,000 ms, which is over 86,400,000, so the state is 0.
            storage.setFirstInstallTime(System.currentTimeMillis())
        } else if (System.currentTimeMillis() - oldTime > 86_400_000) {//大于一天(24 * 60 * 60 * 1000 = 86_400_000 毫秒)
            userState = 0
        }
    }

    private fun resolveCountry(country: String): String {
        var countryCode = country

        // A non-empty channelCode overrides any argument, so setCountryCode cannot change the
        // country while it is set.
        if (setting.channelCode.isNotEmpty()) {
            //优先使用SDK传进来的国家代码
            countryCode = setting.channelCode
        } else if (countryCode.isEmpty()) {
            //如果用户没有设置国家代码,未传入广告配置国家代码，获取系统国家代码
            countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Uses the first locale in the default list; its country can be empty if that
                // locale has no region.
                LocaleList.getDefault().get(0).country
            } else {
                val locale: Locale = Locale.getDefault()
                locale.country
            }
        }
        return countryCode
    }

    fun getCountryCode(): String {
        return countryCode
    }

    fun getUserState(): Int {
        //一些用户属性延后读取更新
        updateUserState()
        return userState
    }

    fun setCountryCode(cc: String) {
        countryCode = resolveCountry(cc)
    }

}
