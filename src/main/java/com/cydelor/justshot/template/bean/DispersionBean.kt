/*
 * Carries a float strength and an int point size for the dispersion setting, and copies them
 * through an Android Parcel, where writeToParcel and createFromParcel must keep this
 * float-then-int order.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 色散参数
 *
 */
@Keep
data class DispersionBean(
    val strength: Float,
    val pointSize: Int
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(strength)
        dest.writeInt(pointSize)
    }

    companion object CREATOR : Parcelable.Creator<DispersionBean> {
        override fun createFromParcel(parcel: Parcel) = DispersionBean(
            parcel.readFloat(),
            parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<DispersionBean>(size)
    }
}
