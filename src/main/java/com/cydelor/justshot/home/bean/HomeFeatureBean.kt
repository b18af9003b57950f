/*
 * Holds one home feature entry (clickType, resId, tv and hasBackground) and makes it Parcelable.
 * writeToParcel and the CREATOR companion write and read the same four fields in the same order.
 */
package com.cydelor.justshot.home.bean

import android.os.Parcel
import android.os.Parcelable

data class HomeFeatureBean(val clickType:Int
    , val resId:Int
    , val tv:String
    , var hasBackground:Boolean = true):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(clickType)
        parcel.writeInt(resId)
        parcel.writeString(tv)
        // The Boolean is stored as 1 or 0, and createFromParcel turns any nonzero Int back into
        // true.
        parcel.writeInt(if (hasBackground) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeFeatureBean> {
        override fun createFromParcel(parcel: Parcel): HomeFeatureBean {
            return HomeFeatureBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<HomeFeatureBean?> {
            return arrayOfNulls(size)
        }
    }
}
