/*
 * Holds one cloud editing style and moves it between Android components as a Parcelable. The
 * companion's parse turns a JSON response whose "d" array lists styles into beans, deriving isFree
 * and changeLevel from each item's chargeType. The other factories build placeholder beans that
 * carry only a style value, and sometimes an emotion. writeToParcel and ParcelCreator must handle
 * the fourteen fields in the same order; adding, removing or reordering a field means changing
 * both.
 */
package com.cydelor.justshot.templateedit.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import org.json.JSONObject

/**
 * @describe 文件描述： 修图页云端风格参数
 */
@Keep
data class CloudBean constructor(
    val id: Int = -1,// 云端风格对应的id

    val resShowName:String,

    val engine: String,

    val previewUrl: String,

    val shortStyle: String,

    val style: String,

    val emotion: String?,

    val groupId: String,

    val selected: Boolean =false,

    val isFree: Boolean =true,

    val changeLevel: String? = "1",

    var isUnlock:Boolean =false,//广告风格是否已经解锁

    var isNeedRefresh: Boolean =true,//风格列表是否需要重新刷新

    var effectPath: String? =null//风格下载完成存储路径

): Parcelable{



    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudBean> = ParcelCreator()

        /**
         * Returns an empty list for null input, for a missing or non-array "d", or when any
         * exception is thrown. Parsed items get an empty groupId, are not selected, and keep their
         * chargeType as changeLevel.
         */
        @JvmStatic
        fun parse(style:String?):List<CloudBean> {

            val styleList = mutableListOf<CloudBean>()
            if (style == null){
                return styleList
            }

            try {
                val jsonObject =JSONObject(style)
                val array = jsonObject!!.optJSONArray("d") ?:return styleList

                for (i in 0..array.length() - 1){
                    val item = array!!.optJSONObject(i)
                    val previewUrl:String = item!!.optString("previewUrl")

                    // A missing key gives "", which is treated the same as the text "null": both
                    // become level "1". So an item without chargeType is free, while chargeType
                    // "3" makes it paid and isAdLock() true.
                    var chargeType:String = item!!.optString("chargeType")
                    if (chargeType.isEmpty() || chargeType =="null"){
                        chargeType = "1"
                    }
                    val id:Int  = item!!.optInt("id")
                    val resShowName = item!!.optString("resShowName")
                    val engine = item!!.optString("engine")
                    val shortStyle = item!!.optString("shortStyle")
                    val style = item!!.optString("style")
                    val emotion = item!!.optString("emotion")

                    var isFree = false
                    if (chargeType =="1"){
                        isFree = true
                    }

                    styleList!!.add(CloudBean(id, resShowName, engine, previewUrl, shortStyle, style, emotion, "", false, isFree, chargeType))
                }

            }catch (e: Exception){
                // Clearing drops items parsed before the failure, so callers never get a partial
                // list.
                styleList.clear()
            }
            return styleList
        }

        @JvmStatic
        fun styleOfGlobalCartoon(style:String):CloudBean{
            // These factories set only style, plus emotion for gender; id is -1 and the other
            // strings are empty. buildStyleRequest reads just these two fields.
            return CloudBean(-1, "", "", "", "", style, "", "")
        }

        @JvmStatic
        fun styleOfGender(gender:String, emotion: String):CloudBean{
            return CloudBean(-1, "", "", "", "", gender, emotion, "")
        }

        @JvmStatic
        fun styleOfAge(age:String):CloudBean{
            return CloudBean(-1, "", "", "", "", age, "", "")
        }

        @JvmStatic
        fun styleOfGanStyle(effectType:String):CloudBean{
            return CloudBean(-1, "", "", "", "", effectType, "", "")
        }
    }


    class ParcelCreator : Parcelable.Creator<CloudBean> {
        override fun createFromParcel(parcel: Parcel): CloudBean {
            // Reads fields in exactly the order writeToParcel writes them. The !! calls throw if a
            // non-null field arrives as null. Booleans are decoded from ints, where any nonzero
            // value means true.
            return CloudBean(
                    parcel.readInt(), parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!,parcel.readString()!!,
                    parcel.readString(),parcel.readString()!!,
                    parcel.readInt() != 0,parcel.readInt() != 0,parcel.readString(),
                    parcel.readInt() != 0,parcel.readInt() != 0,parcel.readString())
        }

        override fun newArray(size: Int): Array<CloudBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(resShowName)
        out.writeString(engine)
        out.writeString(previewUrl)
        out.writeString(shortStyle)
        out.writeString(style)
        out.writeString(emotion)
        out.writeString(groupId)
        // Booleans are written as 1 or 0 because they are packed into ints.
        out.writeInt(if (selected) 1 else 0)
        out.writeInt(if (isFree) 1 else 0)
        out.writeString(changeLevel)
        out.writeInt(if (isUnlock) 1 else 0)
        out.writeInt(if (isNeedRefresh) 1 else 0)
        out.writeString(effectPath)
    }

    /**
     * Copies the style fields; selection, charge, lock, refresh and download state take their defaults.
     */
    fun copy(): CloudBean {
        return CloudBean(id, resShowName, engine, previewUrl, shortStyle, style, emotion, groupId)
    }

    /**
     * changeLevel "3" marks an ad-locked style and "4" a VIP-locked one. parse fills this value
     * from chargeType.
     */
    fun isAdLock(): Boolean {
        return "3" == changeLevel
    }

    fun isVipLock(): Boolean {
        return "4" == changeLevel
    }

}
