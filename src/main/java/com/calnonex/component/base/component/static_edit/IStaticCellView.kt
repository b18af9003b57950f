/*
 * Declares the contract for one cell view in static editing, built on ComponentCallback. A cell
 * exposes its static element and layer, its scale and translation, and paths and bitmaps for its
 * engine, stroke, mask and front images. It also holds child cell views in two groups, image-type
 * and translation-type, each with a matching list of ids.
 */
package com.calnonex.component.base.component.static_edit

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calnonex.component.base.component.ComponentCallback
import com.calnonex.component.base.component.static_edit.icellview.ILayer

interface IStaticCellView : ComponentCallback {

    /**
     * Each child-view list sits beside an id list, but nothing here ties their sizes or order
     * together, so implementations must keep the two aligned.
     */
    var imgTypeLayerViews : List<IStaticCellView>
    var imgTypeLayerIds : MutableList<String>

    fun onDelete()

    val translationTypeLayerViews: MutableList<IStaticCellView>

    val translationTypeLayerIds: MutableList<String>

    var staticElement: IStaticElement

    override var viewType: String

    val rootPath: String

    fun getScaleX(): Float

    fun getScaleY(): Float

    fun getTranslationX(): Float

    fun getTranslationY(): Float

    var engineImgPath: String

    var strokeImgPath :String

    var maskImgPath :String

    val maskBitmapPath :String

    var frontBitmapPath :String

    fun getContext() : Context

    var frontBitmap : Bitmap?

    val frontStaticImageView : ImageView

    fun recoverBitmap()

    fun releaseBitmap()

    var strokeBitmap : Bitmap?

    var p2Bitmap: Bitmap?

    val strokeImageView : ImageView

    val layer : ILayer

    var isNeedShowMask : Boolean

    fun setBlend(blend :Int)

    override val layerId: String

    /**
     * This override only restates the inherited default and adds no behaviour of its own.
     */
    override fun addSubView(view: View, params: ViewGroup.LayoutParams?) {
        super.addSubView(view, params)
    }

    fun getUerInputBmp(): Bitmap

    fun getImageLayerBitmap(width: Int) : Bitmap

    fun getBitmapForManualEdit(bitmap: Bitmap) : Bitmap

    /**
     * 当前layer是否已经填充了有效值
     */
    fun isViewFilled() : Boolean

    fun isEditable() : Boolean

    fun isBlend(): Boolean

    fun releaseElement()

    override fun destroy()

    fun displayFloatRes()
}
