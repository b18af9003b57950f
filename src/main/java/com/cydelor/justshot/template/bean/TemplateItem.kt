/*
 * Holds one template record parsed by Gson from server JSON, plus fields the app fills in
 * afterwards (local package path, group info, ad flag), and passes it between Android components
 * as a Parcelable. The computed properties read the optional extraObject and fall back to defaults
 * when it is missing. Equality and hashing use only resId, so items that differ in every other
 * field still count as the same in sets, maps and list lookups. writeToParcel and createFromParcel
 * must keep exactly the same field order, with a presence marker before extraObject.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TemplateItem(
    @SerializedName("id")
    var id: Int = 0,                // 模板id

    @SerializedName("resId")
    var resId: Int = 0,             // 资源id

    @SerializedName("version")
    var version: Long = 0L,

    @SerializedName("resShowName")
    var resShowName: String? = null,// 资源展示名称

    @SerializedName("resName")
    var resName: String? = null,    // 资源名称

    @SerializedName("createTime")
    var createTime: Int = 0,        // 创建时间

    @SerializedName("updateTime")
    var updateTime: Int = 0,        // 最近更新时间

    @SerializedName("v1PreviewUrl")
    var v1PreviewUrl: String? = null,

    @SerializedName("v2PreviewUrl")
    var v2PreviewUrl: String? = null,

    @SerializedName("v3PreviewUrl")
    var v3PreviewUrl: String? = null,

    @SerializedName("otherPreviewUrl")
    var otherPreviewUrl: String? = null,

    @SerializedName("videoPreviewUrl")
    var videoPreviewUrl: String? = null,// 预览视频

    @SerializedName("subscriptTypeNew")
    var subscriptTypeNew: Int = 0,

    @SerializedName("subscriptTypeHot")
    var subscriptTypeHot: Int = 0,

    @SerializedName("chargeLevel")
    var chargeLevel: String? = "1", // 收费等级

    @SerializedName("supportHighVersion")
    var supportHighVersion: Int = 999999,

    @SerializedName("supportLowVersion")
    var supportLowVersion: Int = 0,

    @SerializedName("packageUrl")
    var packageUrl: String? = null, // 模板包下载地址

    @SerializedName("packageSize")
    var packageSize: Long = 0L,     // 模板包大小

    @SerializedName("resTypeId")
    var resTypeId: Int = ResType.DYNAMIC.value, // 资源分类ID

    @SerializedName("priority")
    var priority: Int = 1,          // 权重

    @SerializedName("extra")
    var extra: String? = null,        // 资源额外信息

    @SerializedName("extraObject")
    var extraObject: TemplateExtra? = null,  // 额外信息

    // ------------------- 脱离解析接口数据外额外添加的字段 -------------------
    var localPath: String = "",     // 本地模板包路径
    var groupName: String? = null,  // 分组名称

    var isNativeAd: Boolean = false,// 是否是广告
    var groupShowName: String? = null, // 分组展示名
    var groupId: Int = 0            // 分组id
) : Parcelable {

    // Falls back to CategoryType.DYNAMIC.value when there is no extraObject to read a category
    // from.
    val category: Int
        get() = extraObject?.category ?: CategoryType.DYNAMIC.value

    // 取对应的模板 key
    val templateKey: String
        get() = extraObject?.fileName ?: "$resId"

    // 页数
    val pageCount: Int
        get() {
            // Only a positive resImageNum counts. Zero, a negative value or a missing extraObject
            // all give 1 page, so callers never get 0.
            extraObject?.let { item ->
                if (item.resImageNum > 0) {
                    return item.resImageNum
                }
            }
            return 1
        }

    // Returns the first non-null of v1, v2 and v3 in that order. otherPreviewUrl and
    // videoPreviewUrl are never checked here.
    val previewUrl: String?
        get() = v1PreviewUrl ?: v2PreviewUrl ?: v3PreviewUrl

    // Gives an empty string instead of null when there is no extraObject or ratio, so callers only
    // need to test for emptiness.
    val videoRatio: String
        get() = extraObject?.videoRatio ?: ""

    // 是否有脸
    val hasFace: Boolean
        get() =
            extraObject?.ifFace != null

    // chargeLevel is compared as a string and defaults to "1". A null chargeLevel makes this and
    // the other two level checks false.
    val isChargeLevel1: Boolean
        get() = "1" == chargeLevel

    val isChargeLevel3: Boolean
        get() = "3" == chargeLevel

    val isChargeLevel4: Boolean
        get() = "4" == chargeLevel

    // The javaClass check means a subclass instance never equals a TemplateItem. Only resId is
    // compared, so id, version and local fields are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TemplateItem

        return resId == other.resId
    }

    // Returns resId directly to stay consistent with equals.
    override fun hashCode(): Int {
        return resId
    }

    // The write order here is the read order in createFromParcel. Adding, removing or reordering a
    // field on one side alone shifts every later read.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(resId)
        out.writeLong(version)
        out.writeString(resShowName)
        out.writeString(resName)
        out.writeInt(createTime)
        out.writeInt(updateTime)
        out.writeString(v1PreviewUrl)
        out.writeString(v2PreviewUrl)
        out.writeString(v3PreviewUrl)
        out.writeString(otherPreviewUrl)
        out.writeString(videoPreviewUrl)
        out.writeInt(subscriptTypeNew)
        out.writeInt(subscriptTypeHot)
        out.writeString(chargeLevel)
        out.writeInt(supportHighVersion)
        out.writeInt(supportLowVersion)
        out.writeString(packageUrl)
        out.writeLong(packageSize)
        out.writeInt(resTypeId)
        out.writeInt(priority)
        out.writeString(extra)
        // Writes a 1/0 marker first so the reader knows whether TemplateExtra data follows. For 0
        // nothing else is written.
        extraObject?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        // localPath is non-null, and createFromParcel reads it back with !!. A null here would
        // throw on the reading side.
        out.writeString(localPath)
        out.writeString(groupName)
        // The Boolean is stored as 1 or 0, and any non-zero value reads back as true.
        out.writeInt(if (isNativeAd) 1 else 0)
        out.writeString(groupShowName)
        out.writeInt(groupId)
    }

    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR because Android looks up a static field with that name to
    // rebuild Parcelable objects.
    companion object CREATOR : Parcelable.Creator<TemplateItem> {
        /**
         * Arguments are positional and follow the constructor order. A marker of 0 skips
         * TemplateExtra and yields a null extraObject.
         */
        override fun createFromParcel(parcel: Parcel): TemplateItem =
            TemplateItem(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else TemplateExtra.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt())

        /**
         * Returns an all-null array of the requested size, as the Parcelable contract requires.
         */
        override fun newArray(size: Int): Array<TemplateItem?> =
            arrayOfNulls(size)
    }
}
