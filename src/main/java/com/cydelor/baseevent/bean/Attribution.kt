package com.cydelor.baseevent.bean

/**
 * AttributionStore saves this class as Gson JSON keyed by property name. Renaming a property means
 * values saved under the old name no longer load into it.
 */
class Attribution {
    var trackerToken: String? = null // the tracker token of current install.
    var trackerName: String? = null // the tracker name of current install.
    var network: String? = null // the network grouping level of current install.
    var campaign: String? = null // the campaign grouping level of current install.
    var adgroup: String? = null // the ad group grouping level of current install.
    var creative: String? = null // the creative grouping level of current install.
    var clickLabel: String? = null // the click label of current install.
    var adid: String? = null // the Adjust device identifier.

    /**
     * Null properties print as "null", e.g. "trackerToken:null,trackerName:null,...".
     */
    override fun toString(): String {
        return "trackerToken:" + trackerToken +
                ",trackerName:" + trackerName +
                ",network:" + network +
                ",campaign:" + campaign +
                ",adgroup:" + adgroup +
                ",creative:" + creative +
                ",clickLabel:" + clickLabel +
                ",adid:" + adid
    }
}
