/*
 * Holds the Adjust app token for the tracking channel and sends it across process boundaries as a
 * Parcel containing one nullable string.
 */
package com.cydelor.moblie.universal_track.trackchannel.config

import android.os.Parcel
import android.os.Parcelable

class AdjustTrackConfig : ITrackConfig, Parcelable {

    var adjustToken: String? = null

    constructor()

    /**
     * Reads the token in the same position writeToParcel wrote it; a null token comes back as
     * null.
     */
    constructor(parcel: Parcel) : this() {
        adjustToken = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adjustToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdjustTrackConfig> {
        override fun createFromParcel(parcel: Parcel): AdjustTrackConfig {
            return AdjustTrackConfig(parcel)
        }

        override fun newArray(size: Int): Array<AdjustTrackConfig?> {
            return arrayOfNulls(size)
        }
    }
}
