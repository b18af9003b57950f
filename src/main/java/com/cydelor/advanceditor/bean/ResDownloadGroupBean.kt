/*
 * Groups ResDownloadBean entries under a name and passes the group between components as a
 * Parcelable. The list is written as a presence flag, then a size, then each entry's own parcel
 * form. createFromParcel reads the same fields in the same order, so the two methods must change
 * together.
 */
package com.cydelor.advanceditor.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResDownloadGroupBean(
    @SerializedName("groupName") val groupName: String,
    @SerializedName("list") val list: List<ResDownloadBean>?,
    @SerializedName("select") var isSelect: Boolean = false,
    val isDefault: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResDownloadGroupBean) return false

        if (groupName != other.groupName) return false
        // List equality compares entries with ResDownloadBean.equals, which matches on names, so
        // entries that differ only in URLs or flags still compare equal.
        if (list != other.list) return false
        if (isSelect != other.isSelect) return false
        if (isDefault != other.isDefault) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupName.hashCode()
        // Each field is folded in with the multiplier 31; the list hash uses
        // ResDownloadBean.hashCode, which hashes the resolved name.
        result = 31 * result + (list?.hashCode() ?: 0)
        result = 31 * result + (if (isSelect) 1 else 0)
        result = 31 * result + (if (isDefault) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ResDownloadGroupBean(groupName=$groupName, list=$list, select=$isSelect, isDefault=$isDefault)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupName)
        // 0 marks a null list, while 1 is followed by the size, so an empty list stays distinct
        // from null.
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(if (isSelect) 1 else 0)
        parcel.writeInt(if (isDefault) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ResDownloadGroupBean> {
        override fun createFromParcel(parcel: Parcel): ResDownloadGroupBean {
            return parcel.run {
                ResDownloadGroupBean(
                    readString()!!,
                    if (readInt() == 0) {
                        null
                    } else {
                        val size = readInt()
                        // Each entry is read with ResDownloadBean.createFromParcel from the shared
                        // parcel, which consumes exactly what writeToParcel wrote for that entry.
                        val items = ArrayList<ResDownloadBean>(size)
                        repeat(size) {
                            items.add(ResDownloadBean.createFromParcel(parcel))
                        }
                        items
                    },
                    readInt() != 0,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<ResDownloadGroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
