/*
 * Bundles tracking settings (country, language, channel, version, device id and a free-form extras
 * Bundle) and passes them through a Parcel, writing five strings and then a Bundle in a fixed
 * order that the Parcel constructor reads back in that same order.
 */
package com.cydelor.moblie.universal_track.trackchannel.config

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class FireBaseTrackConfig : ITrackConfig, Parcelable {

    var country: String? = null
    var language: String? = null
    var channel: String? = null
    var version: String? = null
    var deviceId: String? = null
    var extras: Bundle? = null

    constructor()

    /**
     * Field order here must match writeToParcel exactly; adding a field means inserting it at the
     * same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        country = parcel.readString()
        language = parcel.readString()
        channel = parcel.readString()
        version = parcel.readString()
        deviceId = parcel.readString()
        // The Bundle comes last, so it is read only after all five strings have been consumed.
        extras = parcel.readBundle(Bundle::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(language)
        parcel.writeString(channel)
        parcel.writeString(version)
        parcel.writeString(deviceId)
        parcel.writeBundle(extras)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FireBaseTrackConfig> {
        override fun createFromParcel(parcel: Parcel): FireBaseTrackConfig {
            return FireBaseTrackConfig(parcel)
        }

        override fun newArray(size: Int): Array<FireBaseTrackConfig?> {
            return arrayOfNulls(size)
        }
    }
}
