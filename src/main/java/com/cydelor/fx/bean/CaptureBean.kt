/*
 * Holds one captured clip, with its original video and image paths and an optional trim in a
 * nested ClipBean, and makes both Parcelable so they can be written to and read from a Parcel.
 * playDuration and playVideoPath prefer the trim's values and fall back to the originals when the
 * trim is empty.
 */
package com.cydelor.fx.bean

import android.os.Parcel
import android.os.Parcelable

data class CaptureBean(
    val itemId: Int = 0, // item id
    var duration: Int = 0, // video duration seconds
    var videoPath: String = "", // origin video path
    var itemWidth: Int = 0, // item width
    var imgPath: String = "", // origin img path
    var clipBean: ClipBean = ClipBean() // video trim bean
) : Parcelable {

    /**
     * play duration MS
     */
    val playDuration: Float get() = if (clipBean.duration != 0F) clipBean.duration else duration.toFloat()

    /**
     * An empty clipVideoPath means there is no trimmed file, so the original videoPath is played.
     */
    val playVideoPath get() = if (clipBean.clipVideoPath.isNotEmpty()) clipBean.clipVideoPath else videoPath

    /**
     * The write order must mirror the Parcel constructor: int, int, String, int, String, ClipBean.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(itemId)
            writeInt(duration)
            writeString(videoPath)
            writeInt(itemWidth)
            writeString(imgPath)
            writeParcelable(clipBean, flags)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<CaptureBean> {
        override fun newArray(size: Int): Array<CaptureBean?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel) = CaptureBean(parcel)
    }

    /**
     * Leaves both paths empty, width 0 and clipBean a fresh empty ClipBean.
     */
    constructor(itemId: Int, duration: Int) : this(itemId, duration, "", 0, "")

    constructor(itemId: Int) : this(itemId, 0, "", 0, "")

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readParcelable<ClipBean>(ClipBean.CREATOR.javaClass.classLoader)!!
    )

    /**
     * A trim from startTime 1000 to endTime 3500 has duration 2500, which playDuration uses
     * instead of the item's own duration; equal times give 0, so playDuration falls back.
     */
    data class ClipBean(
        var clipVideoPath: String = "",
        var startTime: Float = 0F,
        var endTime: Float = 0F,
        var clipImg: String = ""
    ) : Parcelable {

        /**
         * trim duration ms
         */
        val duration: Float get() = endTime - startTime

        constructor(clipVideoPath: String = "", startTime: Float = 0F, endTime: Float = 0F) :
                this(clipVideoPath, startTime, endTime, "")

        constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString().toString()
        )

        // After clear, duration is 0 and clipVideoPath is empty, so the owning CaptureBean falls
        // back to its own path and duration.
        fun clear() {
            clipVideoPath = ""
            startTime = 0F
            endTime = 0F
            clipImg = ""
        }

        // trimMargin strips everything up to and including each leading |, giving one field per
        // line.
        override fun toString(): String = """
                |clipVideoPath: $clipVideoPath
                |clipImg: $clipImg
                |start time: ${startTime}ms
                |end time: ${endTime}ms
                """.trimMargin()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(clipVideoPath)
                writeFloat(startTime)
                writeFloat(endTime)
                writeString(clipImg)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<ClipBean> {
            override fun newArray(size: Int): Array<ClipBean?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel) = ClipBean(parcel)
        }
    }

    /**
     * The last lines embed the ClipBean's own multi-line text.
     */
    override fun toString(): String = """
            |id: $itemId
            |duration: ${duration}s
            |origin video path: $videoPath
            |origin imgPath: $imgPath
            |item width: ${itemWidth}px
            |$clipBean
            |
            """.trimMargin()
}
