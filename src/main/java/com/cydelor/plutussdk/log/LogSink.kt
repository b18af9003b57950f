package com.cydelor.plutussdk.log

/**
 * Receives the SDK's log lines with their level (PlutusLogger.levelLow/Mid/High, -1 for none) and
 * code.
 */
interface LogSink {
    fun log(level: Int, code: Int, message: String)
}
