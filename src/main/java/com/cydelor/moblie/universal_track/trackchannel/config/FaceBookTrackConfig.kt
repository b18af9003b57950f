/*
 * Holds the Facebook application id for the tracking channel and carries it through a Parcel as
 * its only nullable string field.
 */
package com.cydelor.moblie.universal_track.trackchannel.config

import android.os.Parcel
import android.os.Parcelable

class FaceBookTrackConfig : ITrackConfig, Parcelable {

    var fbAppId: String? = null

    constructor()

    /**
     * Must read exactly what writeToParcel writes, one string, or the restored id would be
     * misaligned.
     */
    constructor(parcel: Parcel) : this() {
        fbAppId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fbAppId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceBookTrackConfig> {
        override fun createFromParcel(parcel: Parcel): FaceBookTrackConfig {
            return FaceBookTrackConfig(parcel)
        }

        override fun newArray(size: Int): Array<FaceBookTrackConfig?> {
            return arrayOfNulls(size)
        }
    }
}
