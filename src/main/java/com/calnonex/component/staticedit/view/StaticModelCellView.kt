/*
 * Shows a layer's picture using two full-size image views: the front picture, refitted to cover
 * the cell whenever it is set or the cell is resized, and the stroke picture, added second so it
 * draws on top. applyElement loads both from the element's paths. releaseBitmap drops them, and
 * recoverBitmap reloads whichever is missing or recycled from the stored paths, while onDelete
 * also clears those paths. getImageLayerBitmap renders the cell as it is placed in its parent, and
 * getBitmapForManualEdit crops a picture to the part that cover scaling leaves visible.
 */
package com.calnonex.component.staticedit.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.utils.BitmapLoader

/**
 * One cell of a template: shows the picture of its element (the user's photo for a media layer),
 * scaled to cover the cell, with the stroke picture above it.
 */
@SuppressLint("ViewConstructor")
class StaticModelCellView(
    context: Context,
    override var staticElement: IStaticElement,
    override var viewType: String = CellTypeEnum.FRONT.viewType,
) : FrameLayout(context), IStaticCellView {

    override var imgTypeLayerViews: List<IStaticCellView> = emptyList()
    override var imgTypeLayerIds: MutableList<String> = ArrayList()
    override val translationTypeLayerViews: MutableList<IStaticCellView> = ArrayList()
    override val translationTypeLayerIds: MutableList<String> = ArrayList()

    /**
     * MATRIX lets the cover matrix set by fitFront decide how the picture is scaled and placed.
     */
    override val frontStaticImageView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.MATRIX
    }
    /**
     * The stroke picture is stretched to the cell's size.
     */
    override val strokeImageView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_XY
    }

    override var strokeImgPath: String = ""
    override var maskImgPath: String = ""
    override var frontBitmapPath: String = ""
    /**
     * The element's cut-out mask wins when it has one.
     */
    override val maskBitmapPath: String get() = staticElement.cutoutMaskPath ?: maskImgPath
    override var isNeedShowMask: Boolean = false
    override var p2Bitmap: Bitmap? = null

    private var faceFound = false
    val hasFace: Boolean get() = faceFound

    /**
     * Every assignment updates the image view and refits; null clears the image, and fitFront then
     * returns early.
     */
    override var frontBitmap: Bitmap? = null
        set(value) {
            field = value
            frontStaticImageView.setImageBitmap(value)
            fitFront()
        }

    override var strokeBitmap: Bitmap? = null
        set(value) {
            field = value
            strokeImageView.setImageBitmap(value)
        }

    init {
        addView(frontStaticImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(strokeImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Throws when the element has no layer.
     */
    override val layer: ILayer get() = staticElement.layer!!

    override val layerId: String get() = staticElement.getLayerId()

    override val rootPath: String get() = staticElement.rootPath

    override var engineImgPath: String
        get() = staticElement.engineImgPath
        set(value) {
            staticElement.engineImgPath = value
        }

    fun setHasFace(hasFace: Boolean) {
        faceFound = hasFace
    }

    /** Takes the element and shows its picture (engine picture first, else the target picture). */
    fun applyElement(element: IStaticElement, finishBlock: (() -> Unit)?) {
        staticElement = element
        // An empty engine path falls back to the target picture.
        val path = element.engineImgPath.ifEmpty { element.localImageTargetPath }
        frontBitmapPath = path
        frontBitmap = BitmapLoader.load(context, path)
        // Clears the previous element's stroke, so an element without one shows none.
        strokeImgPath = ""
        strokeBitmap = null
        element.strokeImgPath?.takeIf { it.isNotEmpty() }?.let {
            strokeImgPath = it
            strokeBitmap = BitmapLoader.loadBitmap(context, it)
        }
        // Runs after both pictures are set.
        finishBlock?.invoke()
    }

    /** The picture's matrix in the cell: scaled to cover the cell and centred. */
    fun coverMatrix(bitmap: Bitmap, width: Int, height: Int): Matrix {
        // The larger ratio covers both sides and crops the other: a 1000 x 500 picture in a 400 x
        // 400 cell scales by 0.8 to 800 x 400 and moves left by 200, hiding 200 px on each side.
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        return Matrix().apply {
            setScale(scale, scale)
            postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        }
    }

    private fun fitFront() {
        val bmp = frontBitmap ?: return
        // Before layout the size is 0, so the matrix is set later by onSizeChanged.
        if (width > 0 && height > 0) frontStaticImageView.imageMatrix = coverMatrix(bmp, width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitFront()
    }

    override fun onDelete() {
        // With the paths cleared and the bitmap released, isViewFilled turns false.
        staticElement.localImageTargetPath = ""
        staticElement.localImageSrcPath = ""
        staticElement.engineImgPath = ""
        frontBitmapPath = ""
        releaseBitmap()
    }

    override fun recoverBitmap() {
        if (frontBitmap == null || frontBitmap!!.isRecycled) {
            // frontBitmapPath is the path applyElement chose, which may be the engine picture.
            val path = frontBitmapPath.ifEmpty { staticElement.localImageTargetPath }
            frontBitmap = BitmapLoader.load(context, path)
        }
        if (strokeImgPath.isNotEmpty() && (strokeBitmap == null || strokeBitmap!!.isRecycled)) {
            strokeBitmap = BitmapLoader.loadBitmap(context, strokeImgPath)
        }
    }

    /**
     * Assigning null through the setters also clears both image views.
     */
    override fun releaseBitmap() {
        frontBitmap = null
        strokeBitmap = null
        p2Bitmap = null
    }

    override fun setBlend(blend: Int) {
        staticElement.blend = blend
        // A blended cell's front picture is drawn partly transparent (0xB3 of 0xFF); otherwise it
        // is fully opaque.
        frontStaticImageView.imageAlpha = if (blend != 0) 0xB3 else 0xFF
    }

    /**
     * The user's source photo; if it cannot be loaded, the picture shown is returned, and with
     * none shown this throws.
     */
    override fun getUerInputBmp(): Bitmap =
        BitmapLoader.load(context, staticElement.localImageSrcPath) ?: frontBitmap!!

    /**
     * This cell as it stands in the root view, drawn into a picture of the root's shape that is
     * width pixels wide; everything outside the cell is transparent.
     */
    override fun getImageLayerBitmap(width: Int): Bitmap {
        // The cell must have a parent view. Example: a 1080 x 1920 parent and width 540 give scale
        // 0.5 and a 540 x 960 picture; the height is kept at least 1 for createBitmap.
        val parentView = parent as View
        val scale = width.toFloat() / parentView.width
        val out = Bitmap.createBitmap(width, Math.round(parentView.height * scale).coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.scale(scale, scale)
        // After the scale, the cell's offset and its own transform (translation, scale, rotation)
        // are applied in parent units, so the cell lands where it shows on screen.
        canvas.translate(left.toFloat(), top.toFloat())
        canvas.concat(matrix)
        draw(canvas)
        return out
    }

    /** The bitmap cut to what the cell shows of it, at the bitmap's own resolution. */
    override fun getBitmapForManualEdit(bitmap: Bitmap): Bitmap {
        // An unmeasured cell returns the bitmap uncut.
        if (width <= 0 || height <= 0) return bitmap
        val inverse = Matrix()
        // The inverse cover matrix maps the cell's box back onto the bitmap: for 1000 x 500 in 400
        // x 400 the box becomes x 250 to 750, y 0 to 500, a 500 x 500 cut.
        coverMatrix(bitmap, width, height).invert(inverse)
        val rect = android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat())
        inverse.mapRect(rect)
        // Clamping keeps the cut inside the bitmap and at least 1 px each way, so createBitmap
        // gets valid bounds.
        val x = rect.left.toInt().coerceIn(0, bitmap.width - 1)
        val y = rect.top.toInt().coerceIn(0, bitmap.height - 1)
        val w = rect.width().toInt().coerceIn(1, bitmap.width - x)
        val h = rect.height().toInt().coerceIn(1, bitmap.height - y)
        return Bitmap.createBitmap(bitmap, x, y, w, h)
    }

    /**
     * A target path that is set but not yet loaded also counts as filled.
     */
    override fun isViewFilled(): Boolean =
        frontBitmap != null || staticElement.localImageTargetPath.isNotEmpty()

    override fun isEditable(): Boolean = layer.editable == 1

    override fun isBlend(): Boolean = staticElement.blend != 0

    override fun releaseElement() {
        staticElement.lastLocationConstraint = null
    }

    /**
     * Drops the pictures, then takes the cell out of its parent if that parent is a ViewGroup.
     */
    override fun destroy() {
        releaseBitmap()
        (parent as? android.view.ViewGroup)?.removeView(this)
    }

    override fun displayFloatRes() {
        frontStaticImageView.visibility = View.VISIBLE
        // The stroke is made visible only when isNeedShowMask is set; it is never hidden here.
        if (isNeedShowMask) {
            strokeImageView.visibility = View.VISIBLE
        }
    }
}
