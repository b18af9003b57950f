/*
 * Holds the animation metadata of one cloud template, filled from JSON through the serialized
 * names, and moves it between Android components as a Parcelable. writeToParcel writes every field
 * in constructor order and createFromParcel reads them back positionally, so both sides must
 * change together. The nullable Boolean and DispersionBean values are each preceded by an int
 * presence flag. equals, hashCode and toString cover all thirteen fields, the private ones
 * included.
 */
package com.cydelor.justshot.template.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 云模板动画信息
 */
class TemplateExtra(
    @SerializedName("videoRatio")
    val videoRatio: String?,
    @SerializedName("fileName")
    val fileName: String?,
    @SerializedName("resImageNum")
    val resImageNum: Int,
    @SerializedName("category")
    val category: Int,
    @SerializedName("resDep")
    val resDep: List<String>?,
    @SerializedName("styleDefaultId")
    private val styleDefaultId: String?,
    @SerializedName("styleName")
    val styleName: String?,
    @SerializedName("effectsType")
    val effectsType: String?,
    @SerializedName("ifFace")
    val ifFace: Boolean?,
    @SerializedName("toolTab")
    val toolTab: String?,
    @SerializedName("sceneId")
    private val sceneId: String?,
    @SerializedName("stickerId")
    val stickerId: String?,
    @SerializedName("dispersionCfg")
    private val dispersionCfg: DispersionBean?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Lists and the nested DispersionBean compare by value: List equality is element-wise and
     * DispersionBean is a data class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateExtra) return false
        if (videoRatio != other.videoRatio) return false
        if (fileName != other.fileName) return false
        if (resImageNum != other.resImageNum) return false
        if (category != other.category) return false
        if (resDep != other.resDep) return false
        if (styleDefaultId != other.styleDefaultId) return false
        if (styleName != other.styleName) return false
        if (effectsType != other.effectsType) return false
        if (ifFace != other.ifFace) return false
        if (toolTab != other.toolTab) return false
        if (sceneId != other.sceneId) return false
        if (stickerId != other.stickerId) return false
        if (dispersionCfg != other.dispersionCfg) return false
        return true
    }

    /**
     * Each nullable field adds 0 when null; for example videoRatio null and fileName "a" give 31 *
     * 0 + 97 = 97 before resImageNum is mixed in.
     */
    override fun hashCode(): Int {
        var result = videoRatio?.hashCode() ?: 0
        result = 31 * result + (fileName?.hashCode() ?: 0)
        result = 31 * result + resImageNum
        result = 31 * result + category
        result = 31 * result + (resDep?.hashCode() ?: 0)
        result = 31 * result + (styleDefaultId?.hashCode() ?: 0)
        result = 31 * result + (styleName?.hashCode() ?: 0)
        result = 31 * result + (effectsType?.hashCode() ?: 0)
        result = 31 * result + (ifFace?.hashCode() ?: 0)
        result = 31 * result + (toolTab?.hashCode() ?: 0)
        result = 31 * result + (sceneId?.hashCode() ?: 0)
        result = 31 * result + (stickerId?.hashCode() ?: 0)
        result = 31 * result + (dispersionCfg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TemplateExtra(videoRatio=$videoRatio, fileName=$fileName, resImageNum=$resImageNum, category=$category, resDep=$resDep, styleDefaultId=$styleDefaultId, styleName=$styleName, effectsType=$effectsType, ifFace=$ifFace, toolTab=$toolTab, sceneId=$sceneId, stickerId=$stickerId, dispersionCfg=$dispersionCfg)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(videoRatio)
        dest.writeString(fileName)
        dest.writeInt(resImageNum)
        dest.writeInt(category)
        // A null list is written with a marker that createStringArrayList reads back as null, so
        // no separate flag is needed here.
        dest.writeStringList(resDep)
        dest.writeString(styleDefaultId)
        dest.writeString(styleName)
        dest.writeString(effectsType)
        // ifFace takes two ints when set and one when null: true writes 1,1, false writes 1,0,
        // null writes 0, and the reader checks the first int before reading a second.
        if (ifFace == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (ifFace) 1 else 0)
        }
        dest.writeString(toolTab)
        dest.writeString(sceneId)
        dest.writeString(stickerId)
        // dispersionCfg uses the same presence flag; when present, its float and int follow inline
        // and are read back by DispersionBean.CREATOR rather than as a nested Parcelable.
        if (dispersionCfg == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dispersionCfg.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TemplateExtra> {
        /**
         * Arguments are evaluated left to right, so each read here lines up with the matching
         * write in writeToParcel; adding a field on one side only shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel) = TemplateExtra(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else DispersionBean.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<TemplateExtra>(size)
    }
}
