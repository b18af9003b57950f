package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

/** A command for one tracking channel (e.g. "add_user_property", "fetch_attribution"). */
class CommendData {
    var command: String? = null

    /** The same command name. */
    var commendName: String?
        get() = command
        set(value) {
            command = value
        }

    /** The same command name. */
    var fun_name: String?
        get() = command
        set(value) {
            command = value
        }

    var bundle: Bundle? = null

    override fun toString(): String {
        return "CommendData(command=$command, bundle=$bundle)"
    }
}
