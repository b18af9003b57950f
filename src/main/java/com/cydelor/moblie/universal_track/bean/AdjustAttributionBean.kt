/*
 * Holds one attribution as eight nullable strings, all null until set; toString prints each field,
 * null ones as "null".
 */
package com.cydelor.moblie.universal_track.bean

import java.io.Serializable

/** The install attribution that Adjust reports, as broadcast inside the app. */
class AdjustAttributionBean : Serializable {
    var trackerToken: String? = null
    var trackerName: String? = null
    var network: String? = null
    var campaign: String? = null
    var adgroup: String? = null
    var creative: String? = null
    var clickLabel: String? = null
    var adid: String? = null

    override fun toString(): String {
        return "AdjustAttributionBean(trackerToken=$trackerToken, trackerName=$trackerName, network=$network, " +
            "campaign=$campaign, adgroup=$adgroup, creative=$creative, clickLabel=$clickLabel, adid=$adid)"
    }

    companion object {
        /**
         * Fixed at 1 so the serialized form does not depend on a version number computed from the
         * class's members.
         */
        private const val serialVersionUID = 1L
    }
}
