/*
 * Writes each tagged message to LogUtil at the matching severity, then hands the level, code and
 * message, without the tag, to log for an optional LogSink delegate. The short debug, error and
 * warn forms pass level -1 and code 0.
 */
package com.cydelor.plutussdk.log

import com.cydelor.common.utils.LogUtil

class PlutusLogger(enabled: Boolean) : LogSink {

    private var delegate: LogSink? = null

    companion object {
        val levelLow = 0
        val levelMid = 1
        val levelHigh = 2
    }

    fun debug(tag: String, message: String) {
        logDebug(tag, -1, 0,  message)
    }

    fun logDebug(tag: String, level: Int, code: Int, message: String) {
        LogUtil.d(tag, message)
        log(level, code, message)
    }

    fun error(tag: String, message: String) {
        logError(tag, -1, 0 ,message)
    }

    fun logError(tag: String, level: Int, code: Int, message: String)  {
        LogUtil.e(tag, message)
        log(level, code, message)
    }
    fun logInfo(tag: String, level: Int, code: Int, message: String) {
        LogUtil.i(tag, message)
        log(level, code, message)
    }
    fun warn(tag: String, message: String) {
        logWarn(tag, -1,0, message)

    }

    fun logWarn(tag: String, level: Int, code: Int, message: String) {
        LogUtil.w(tag, message)
        log(level, code, message)
    }

    /**
     * When delegate is null the call is skipped, so only the LogUtil output remains.
     */
    override fun log(level: Int, code: Int, message: String) {
        delegate?.log(level, code, message)
    }
}
