/*
 * Holds the process-wide app context and auto-config flag set by init. initDefaults seeds the
 * one-day, three-day and one-week end times through AnalyticsHelper, writing only those that are
 * not yet positive, so repeat calls keep existing deadlines. The inline guards run a block only
 * while the current time has not passed a stored end. init must run before anything reads
 * appContext, and a lazily created single-thread executor is shared for background work.
 */
package com.cydelor.iaa.sdk.common

import android.content.Context
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.AnalyticsHelper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object IaaInitializer {
    /**
     * Volatile so a context set on one thread is visible to other threads that read it later.
     */
    @Volatile
    var appContext: Context? = null
        private set

    /*
     * 是否启用自动配置
     */
    @Volatile
    var autoConfigEnabled = false
        private set

    /**
     * 初始化IAA
     */
    fun init(context: Context, autoConfig: Boolean) {
        this.appContext = context
        this.autoConfigEnabled = autoConfig
        LogUtil.log("IaaInitializer", "Enable auto config? $autoConfig")
    }

    fun initDefaults() {
        // 如果没有设置过一周的结束时间，设置为一周后
        if (AnalyticsHelper.getOneWeekEnd() <= 0) {
            // Adds 7 * 24 * 3600 = 604800 to the current time.
            val timeInFuture = AnalyticsHelper.getCurrentTime() + 7 * 24 * 3600L
            AnalyticsHelper.setOneWeekEnd(timeInFuture)
            // The unmodified copy starts equal but is stored separately, and only
            // ifOneWeekEndUnModified reads it.
            AnalyticsHelper.setOneWeekEndUnModified(timeInFuture)
        }
        // 如果没有设置过一天的结束时间，设置为一天后
        if (AnalyticsHelper.getOneDayEnd() <= 0) {
            val timeInFuture = AnalyticsHelper.getCurrentTime() + 24 * 3600L
            AnalyticsHelper.setOneDayEnd(timeInFuture)
        }
        // 如果没有设置过三天的结束时间，设置为三天后
        if (AnalyticsHelper.getThreeDayEnd() <= 0) {
            val timeInFuture = AnalyticsHelper.getCurrentTime() + 3 * 24 * 3600L
            AnalyticsHelper.setThreeDayEnd(timeInFuture)
        }
    }

    inline fun ifOneWeekEndUnModified(block: () -> Unit) {
        // 如果进入app尚未超过一周
        val now = AnalyticsHelper.getCurrentTime()
        // The comparison is inclusive, so the block still runs at the exact end time.
        if (now <= AnalyticsHelper.getOneWeekEndUnModified()) {
            block()
        }
    }

    inline fun ifOneWeekEnd(block: () -> Unit) {
        // 如果进入app尚未超过一周
        val now = AnalyticsHelper.getCurrentTime()
        if (now <= AnalyticsHelper.getOneWeekEnd()) {
            block()
        }
    }

    inline fun ifOneDayEnd(block: () -> Unit) {
        // 如果进入app尚未超过一天
        val now = AnalyticsHelper.getCurrentTime()
        if (now <= AnalyticsHelper.getOneDayEnd()) {
            block()
        }
    }

    /**
     * Created on the first getExecutor call; its single thread runs tasks one at a time in
     * submission order.
     */
    private val executorLazy by lazy { Executors.newSingleThreadExecutor() }

    fun getExecutor(): Executor = executorLazy
}
