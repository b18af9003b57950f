package app.log

import android.util.Log

/** The debug logger writes everything; the release logger writes only errors. */
class Loggers private constructor(private val verbose: Boolean) {
    fun log(tag: String, msg: String) {
        if (verbose) Log.d(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    companion object {
        val debug = Loggers(true)
        val release = Loggers(false)
    }
}
