package com.cydelor.moblie.universal_track.trackchannel.config

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class FireBaseTrackConfig : ITrackConfig, Parcelable {

    var stringParam1: String? = null
    var stringParam2: String? = null
    var stringParam3: String? = null
    var stringParam4: String? = null
    var stringParam5: String? = null
    var extras: Bundle? = null

    constructor()

    /**
     * Fields are read in the same order writeToParcel writes them: five strings, then the bundle.
     * Adding or reordering a field means changing both methods together.
     */
    constructor(parcel: Parcel) : this() {
        stringParam1 = parcel.readString()
        stringParam2 = parcel.readString()
        stringParam3 = parcel.readString()
        stringParam4 = parcel.readString()
        stringParam5 = parcel.readString()
        extras = parcel.readBundle(Bundle::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stringParam1)
        parcel.writeString(stringParam2)
        parcel.writeString(stringParam3)
        parcel.writeString(stringParam4)
        parcel.writeString(stringParam5)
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
