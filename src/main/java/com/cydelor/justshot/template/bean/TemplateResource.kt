/*
 * Holds one page of template groups with a start offset and a haveData flag. It can be parceled
 * using the same marker, count and items layout as TemplateListResource.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Unlike TemplateListResource, groupList here holds TemplateGroup entries read from the JSON key
 * "groupList".
 */
data class TemplateResource(
    // 模板分组列表
    @SerializedName("groupList")
    var groupList: List<TemplateGroup>?,

    @SerializedName("start")
    var start: Int,

    // 是否有更多模板
    @SerializedName("haveData")
    var haveData: Boolean

) : Parcelable {

    /**
     * Layout is marker, then size and each group when the list exists, then start, then haveData.
     * Any change must be mirrored in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (groupList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(groupList!!.size)
            groupList!!.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeInt(start)
        out.writeInt(if (haveData) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateResource> {
        override fun createFromParcel(parcel: Parcel): TemplateResource {
            // 先读是否为空的标记，再读列表长度
            val flag = parcel.readInt()
            // Marker 0 gives a null list. Marker 1 with size 0 gives an empty list.
            val list = if(flag == 0) null else {
                val size = parcel.readInt()
                ArrayList<TemplateGroup>(size).apply {
                    for (i in 0 until size) {
                        add(TemplateGroup.createFromParcel(parcel))
                    }
                }
            }
            // Arguments are read left to right, so start comes before haveData, as written.
            return TemplateResource(list, parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<TemplateResource?> {
            return arrayOfNulls(size)
        }
    }
}
