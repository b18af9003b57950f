/*
 * Holds one cloud template category and its list of TemplateItem entries, keyed for Gson by the
 * JSON names, and moves it between Android components as a Parcelable. Every constructor parameter
 * has a default, so a group can be built with no arguments, and omitted arguments take values such
 * as groupType 1, chargeLevel "1" and supportHighVersion 999999. writeToParcel and
 * createFromParcel exchange the seventeen fields in constructor order, with the item list written
 * as a flag, a count and then each item in turn.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 云模板分类信息
 */
class TemplateGroup(
    @SerializedName("id")
    val groupId: Int = 0,
    @SerializedName("groupName")
    val groupName: String? = null,
    @SerializedName("showName")
    val showName: String? = null,
    @SerializedName("groupType")
    private val groupType: Int = 1,
    @SerializedName("smallImgUrl")
    private val smallImgUrl: String? = null,
    @SerializedName("shopImgUrl")
    private val shopImgUrl: String? = null,
    @SerializedName("detailImgUrl")
    private val detailImgUrl: String? = null,
    @SerializedName("videoPreviewUrl")
    private val videoPreviewUrl: String? = null,
    @SerializedName("subscriptTypeNew")
    private val subscriptTypeNew: Int = 0,
    @SerializedName("subscriptTypeHot")
    private val subscriptTypeHot: Int = 0,
    @SerializedName("chargeLevel")
    private val chargeLevel: String = "1",
    @SerializedName("supportHighVersion")
    private val supportHighVersion: Long = 999999L,
    @SerializedName("supportLowVersion")
    private val supportLowVersion: Long = 0L,
    @SerializedName("createTime")
    private val createTime: Int = 0,
    @SerializedName("updateTime")
    private val updateTime: Int = 0,
    @SerializedName("priority")
    private val priority: Int = 1,
    @SerializedName("resourceList")
    val resourceList: List<TemplateItem>? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * resourceList compares element by element through List equality, so the result also depends
     * on how TemplateItem defines equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateGroup) return false
        if (groupId != other.groupId) return false
        if (groupName != other.groupName) return false
        if (showName != other.showName) return false
        if (groupType != other.groupType) return false
        if (smallImgUrl != other.smallImgUrl) return false
        if (shopImgUrl != other.shopImgUrl) return false
        if (detailImgUrl != other.detailImgUrl) return false
        if (videoPreviewUrl != other.videoPreviewUrl) return false
        if (subscriptTypeNew != other.subscriptTypeNew) return false
        if (subscriptTypeHot != other.subscriptTypeHot) return false
        if (chargeLevel != other.chargeLevel) return false
        if (supportHighVersion != other.supportHighVersion) return false
        if (supportLowVersion != other.supportLowVersion) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (priority != other.priority) return false
        if (resourceList != other.resourceList) return false
        return true
    }

    /**
     * Ints enter the 31-multiplier chain directly and nullable references add 0 when null, so
     * groupId alone seeds the result; for example, groupId 5 starts it at 5.
     */
    override fun hashCode(): Int {
        var result = groupId
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + (showName?.hashCode() ?: 0)
        result = 31 * result + groupType
        result = 31 * result + (smallImgUrl?.hashCode() ?: 0)
        result = 31 * result + (shopImgUrl?.hashCode() ?: 0)
        result = 31 * result + (detailImgUrl?.hashCode() ?: 0)
        result = 31 * result + (videoPreviewUrl?.hashCode() ?: 0)
        result = 31 * result + subscriptTypeNew
        result = 31 * result + subscriptTypeHot
        // chargeLevel is non-null, so it needs no null fallback, unlike the nullable strings
        // above.
        result = 31 * result + chargeLevel.hashCode()
        // Long.hashCode folds the high 32 bits into the low ones; the default 999999 fits in 32
        // bits and hashes to 999999.
        result = 31 * result + supportHighVersion.hashCode()
        result = 31 * result + supportLowVersion.hashCode()
        result = 31 * result + createTime
        result = 31 * result + updateTime
        result = 31 * result + priority
        result = 31 * result + (resourceList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TemplateGroup(id=$groupId, groupName=$groupName, showName=$showName, groupType=$groupType, smallImgUrl=$smallImgUrl, shopImgUrl=$shopImgUrl, detailImgUrl=$detailImgUrl, videoPreviewUrl=$videoPreviewUrl, subscriptTypeNew=$subscriptTypeNew, subscriptTypeHot=$subscriptTypeHot, chargeLevel=$chargeLevel, supportHighVersion=$supportHighVersion, supportLowVersion=$supportLowVersion, createTime=$createTime, updateTime=$updateTime, priority=$priority, resourceList=$resourceList)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(groupId)
        dest.writeString(groupName)
        dest.writeString(showName)
        dest.writeInt(groupType)
        dest.writeString(smallImgUrl)
        dest.writeString(shopImgUrl)
        dest.writeString(detailImgUrl)
        dest.writeString(videoPreviewUrl)
        dest.writeInt(subscriptTypeNew)
        dest.writeInt(subscriptTypeHot)
        // chargeLevel is never null, so the string written here is never null, and the !! on the
        // matching readString in createFromParcel holds for parcels produced by this method.
        dest.writeString(chargeLevel)
        dest.writeLong(supportHighVersion)
        dest.writeLong(supportLowVersion)
        dest.writeInt(createTime)
        dest.writeInt(updateTime)
        dest.writeInt(priority)
        // The list is not written with writeTypedList: a 0 marks null, otherwise 1, the size and
        // each item's own fields follow, so two items give 1, 2, item0, item1, and an empty list
        // gives 1, 0.
        if (resourceList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(resourceList.size)
            resourceList.forEach { item ->
                item.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TemplateGroup> {
        /**
         * Reads in the same order writeToParcel wrote; a null list and an empty list stay distinct
         * because of the leading flag.
         */
        override fun createFromParcel(parcel: Parcel) = TemplateGroup(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() == 0) null else {
                // itemSize also presizes the ArrayList, so the repeat loop adds items without
                // regrowing.
                val itemSize = parcel.readInt()
                ArrayList<TemplateItem>(itemSize).apply {
                    repeat(itemSize) {
                        // Each item is read directly from the shared parcel with no per-item flag,
                        // so TemplateItem's reader must consume exactly what its writeToParcel
                        // wrote or every later item shifts.
                        add(TemplateItem.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<TemplateGroup>(size)
    }
}
