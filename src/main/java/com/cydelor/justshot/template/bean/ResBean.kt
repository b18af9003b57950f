/*
 * Pairs a nullable path with a nullable type string, named for Gson by the JSON keys path and
 * type, and passes between Android components as a Parcelable. Equality and hashing cover both
 * fields, and two nulls count as equal.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ResBean(
    @SerializedName("path")
    val path: String?,
    @SerializedName("type")
    val type: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResBean) return false
        if (path != other.path) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ResBean(path=$path, type=$type)"
    }

    /**
     * Either string may be null; readString returns it as null again, and createFromParcel reads
     * in this same path-then-type order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<ResBean> {
        override fun createFromParcel(parcel: Parcel) = ResBean(
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ResBean>(size)
    }
}
