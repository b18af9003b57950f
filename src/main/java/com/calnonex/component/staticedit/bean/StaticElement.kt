/*
 * Makes a template element Parcelable. writeToParcel and the private Parcel constructor must move
 * the same fields in the same order, because a parcel has no field names and each read takes
 * whatever the matching write put at that position. The layer crosses as a JSON string produced by
 * a Gson that maps its interface-typed parts to concrete classes. copy() builds an independent
 * element by writing to a temporary parcel and reading it straight back. It then reattaches by
 * reference the parts the parcel cannot carry. CREATOR lets Android rebuild an element through the
 * same constructor.
 */
package com.calnonex.component.staticedit.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.StaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.cydelor.rttracker.RTResultFace
import com.cydelor.rttracker.RtResultHair
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * One element of a template as the static edit view places it: its layer, where it sits and the
 * files its pictures are kept in. A parcel carries the layer as JSON; the face and hair tracking
 * results are not carried.
 */
class StaticElement() : IStaticElement {
    /**
     * Kept private with explicit accessor functions because the interface declares getLayerId and
     * setLayerId, and getType and setType, as functions rather than properties.
     */
    private var layerId: String = ""
    private var type: String = ""

    override var viewWidth: Int = 0
    override var viewHeight: Int = 0
    override var aspectRatio: Float = 1f
    override var canvasWidth: Int = 0
    /**
     * Starts as a fresh StaticConstraint; the parcel constructor replaces it only when a non-null
     * constraint is read back.
     */
    override var constraints: IStaticConstraint = StaticConstraint()
    override var layer: ILayer? = null
    override var blend: Int = 0
    override var lastParentWidth: Int = 0
    override var lastLocationConstraint: RectF? = null
    override var isRefOtherCell: Boolean = false
    override var cropArea: RectF = RectF()
    override var layerPath: String = ""
    override var myStoryP2_1Path: String = ""
    override var myStoryBitmapPath: String = ""
    override var engineImgPath: String = ""
    override var localImageSrcPath: String = ""
    override var localImageTargetPath: String = ""
    override var imageName: String? = null
    override var editbale: Int = 0
    override var bgColor: Int = 0
    /**
     * Both pivots default to 0.5, the middle of each axis.
     */
    override var pivotX: Float = 0.5f
    override var pivotY: Float = 0.5f
    override var rootPath: String = ""
    override var resPath: String = ""
    override var subType: String? = null
    override var rtResultFace: RTResultFace? = null
    override var rtResultHair: RtResultHair? = null
    override var cutoutMaskPath: String? = null
    override var strokeImgPath: String? = null

    override fun getLayerId(): String = layerId

    override fun setLayerId(id: String) {
        layerId = id
    }

    override fun getType(): String = type

    override fun setType(type: String) {
        this.type = type
    }

    /** A copy that shares nothing mutable with this element (the layer object is shared). */
    override fun copy(): IStaticElement {
        // The parcel comes from Android's pool; the finally block recycles it even when writing or
        // reading throws.
        val parcel = Parcel.obtain()
        return try {
            writeToParcel(parcel, 0)
            // Writing leaves the parcel's position at the end of the data; without rewinding to 0,
            // the constructor would start reading past everything just written.
            parcel.setDataPosition(0)
            StaticElement(parcel).also {
                // The parcel holds the layer only as JSON, so reading it gives a new Layer;
                // reassigning keeps the original layer object. The face and hair results are never
                // written to the parcel, so they are restored here as well.
                it.layer = layer
                it.rtResultFace = rtResultFace
                it.rtResultHair = rtResultHair
            }
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Each read below pairs with the write at the same position in writeToParcel. Adding, removing
     * or reordering a field on one side only shifts every later value onto the wrong field.
     */
    private constructor(parcel: Parcel) : this() {
        // A null string read back becomes "" for the non-null fields, while nullable fields such
        // as imageName keep null.
        layerId = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        viewWidth = parcel.readInt()
        viewHeight = parcel.readInt()
        aspectRatio = parcel.readFloat()
        canvasWidth = parcel.readInt()
        parcel.readParcelable<StaticConstraint>(StaticConstraint::class.java.classLoader)?.let { constraints = it }
        // The layer is null when no JSON string was written, either because layer was null or
        // because it was not a Layer.
        layer = parcel.readString()?.let { layerGson.fromJson(it, Layer::class.java) }
        blend = parcel.readInt()
        lastParentWidth = parcel.readInt()
        lastLocationConstraint = parcel.readParcelable(RectF::class.java.classLoader)
        // The boolean travels as an int, 1 for true and 0 for false, matching the write below.
        isRefOtherCell = parcel.readInt() == 1
        // A null crop area read back falls back to an empty RectF, because cropArea is not
        // nullable.
        cropArea = parcel.readParcelable(RectF::class.java.classLoader) ?: RectF()
        layerPath = parcel.readString() ?: ""
        myStoryP2_1Path = parcel.readString() ?: ""
        myStoryBitmapPath = parcel.readString() ?: ""
        engineImgPath = parcel.readString() ?: ""
        localImageSrcPath = parcel.readString() ?: ""
        localImageTargetPath = parcel.readString() ?: ""
        imageName = parcel.readString()
        editbale = parcel.readInt()
        bgColor = parcel.readInt()
        pivotX = parcel.readFloat()
        pivotY = parcel.readFloat()
        rootPath = parcel.readString() ?: ""
        resPath = parcel.readString() ?: ""
        subType = parcel.readString()
        cutoutMaskPath = parcel.readString()
        strokeImgPath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(layerId)
        parcel.writeString(type)
        parcel.writeInt(viewWidth)
        parcel.writeInt(viewHeight)
        parcel.writeFloat(aspectRatio)
        parcel.writeInt(canvasWidth)
        parcel.writeParcelable(constraints, flags)
        // The as? cast writes null for any ILayer that is not a Layer, so such an element comes
        // back from the parcel with no layer.
        parcel.writeString((layer as? Layer)?.let { layerGson.toJson(it) })
        parcel.writeInt(blend)
        parcel.writeInt(lastParentWidth)
        parcel.writeParcelable(lastLocationConstraint, flags)
        parcel.writeInt(if (isRefOtherCell) 1 else 0)
        parcel.writeParcelable(cropArea, flags)
        parcel.writeString(layerPath)
        parcel.writeString(myStoryP2_1Path)
        parcel.writeString(myStoryBitmapPath)
        parcel.writeString(engineImgPath)
        parcel.writeString(localImageSrcPath)
        parcel.writeString(localImageTargetPath)
        parcel.writeString(imageName)
        parcel.writeInt(editbale)
        parcel.writeInt(bgColor)
        parcel.writeFloat(pivotX)
        parcel.writeFloat(pivotY)
        parcel.writeString(rootPath)
        parcel.writeString(resPath)
        parcel.writeString(subType)
        parcel.writeString(cutoutMaskPath)
        parcel.writeString(strokeImgPath)
    }

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * Layer has fields typed by interfaces, and Gson cannot construct an interface on its own.
         * These adapters choose the concrete classes when the layer is read back. A single
         * instance in the companion is shared by every element.
         */
        private val layerGson: Gson = GsonBuilder()
            .registerTypeAdapter(IRef::class.java, RefTypeAdapter())
            .registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
            .registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
            .registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
            .create()

        @JvmField
        val CREATOR: Parcelable.Creator<StaticElement> = object : Parcelable.Creator<StaticElement> {
            override fun createFromParcel(parcel: Parcel): StaticElement = StaticElement(parcel)
            override fun newArray(size: Int): Array<StaticElement?> = arrayOfNulls(size)
        }
    }
}
