package com.calnonex.component.staticedit.view

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.text.component.widget.DynamicTextView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The template's canvas (viewWidth x viewHeight): holds one cell view per layer, placed by the
 * layer's rect, and tells the edit UI which media cell was tapped.
 */
class StaticModelRootView(context: Context) : FrameLayout(context) {

    interface RootViewCallback {
        fun onMediaLayerClick(elementId: String?)
        fun onClickEmptyCell(layerId: String?)
    }

    var editable: Boolean = true
    var viewWidth: Int = 0
    var viewHeight: Int = 0
    var editUIListener: RootViewCallback? = null
    var currentElementId: String? = null
    val viewScope: CoroutineScope = MainScope()
    @get:JvmName("modelCellList")
    val modelCells: MutableList<IStaticCellView> = CopyOnWriteArrayList()
    /** The AE text views over the template and the layers they draw. */
    val aeTextViews: MutableList<AeTextView> = CopyOnWriteArrayList()
    val aeTextLayers: MutableList<ILayer> = CopyOnWriteArrayList()
    /** The dynamic text views over the template. */
    val dyTextViews: MutableList<DynamicTextView?> = CopyOnWriteArrayList()
    private var nextLayerId = 0
    /** Version of the template's layout.json. */
    private var layoutVersion = 0f
    /** Set from the template config: its files are stored encrypted. */
    private var needDec = false

    fun setNeedDec(needDec: Boolean) {
        this.needDec = needDec
    }

    fun getLayoutVersion(): Float = layoutVersion

    fun setLayoutVersion(version: Float) {
        layoutVersion = version
    }

    fun getDyTextView(layerId: String?): DynamicTextView? = dyTextViews.firstOrNull { it?.layerId == layerId }

    val floatMediaCells: List<IStaticCellView>
        get() = modelCells.filter { it.viewType == CellTypeEnum.FLOAT.viewType }

    fun getCellView(layerId: String?): StaticModelCellView? =
        modelCells.firstOrNull { it.layerId == layerId } as? StaticModelCellView

    fun findCellView(layerId: String?): StaticModelCellView? = getCellView(layerId)

    fun findModelCell(layerId: String?): IStaticCellView? = getCellView(layerId)

    fun findCellViewByLayerId(layerId: String?): IStaticCellView? = getCellView(layerId)

    /** The BG cell that moves with the front cell of layerId. */
    fun getBgCellView(layerId: String?): IStaticCellView? =
        getCellView(layerId)?.translationTypeLayerViews?.firstOrNull { it.viewType == CellTypeEnum.BG.viewType }

    /** An id no layer of this view carries yet. */
    fun generateLayerId(): String {
        var id: String
        do {
            id = "layer_${nextLayerId++}"
        } while (getCellView(id) != null)
        return id
    }

    /**
     * Places the cell where its layer's rect (top, left, bottom, right as fractions of the canvas)
     * says, adding it to this view first if it is not in yet.
     */
    fun prepareCellView(cellView: IStaticCellView) {
        val view = cellView as StaticModelCellView
        if (!modelCells.contains(cellView)) modelCells.add(cellView)
        val rect = cellView.layer.rect
        val params = if (rect != null && rect.size >= 4) {
            LayoutParams(
                Math.round((rect[3] - rect[1]) * viewWidth),
                Math.round((rect[2] - rect[0]) * viewHeight)
            ).apply {
                leftMargin = Math.round(rect[1] * viewWidth)
                topMargin = Math.round(rect[0] * viewHeight)
            }
        } else {
            LayoutParams(viewWidth, viewHeight)
        }
        cellView.staticElement.viewWidth = params.width
        cellView.staticElement.viewHeight = params.height
        if (view.parent == null) addView(view, params) else view.layoutParams = params
    }

    /** Gives the cell of layerId a new picture: first is the source, second the picture shown. */
    fun setLayerResource(layerId: String, paths: Pair<String, String>, finishBlock: (() -> Unit)?) {
        val cell = getCellView(layerId) as? StaticModelCellView
        if (cell == null) {
            finishBlock?.invoke()
            return
        }
        bindFrameToElement(cell.staticElement, paths, paths.second.ifEmpty { paths.first }, finishBlock)
    }

    fun setLayerBitmap(layerId: String, path: String) = setLayerResource(layerId, Pair(path, path), null)

    fun setLayerBitmapPath(layerId: String, path: String) = setLayerBitmap(layerId, path)

    /** Points the element at the frame picture and shows it in the element's cell. */
    fun bindFrameToElement(
        element: IStaticElement,
        paths: Pair<String, String>,
        framePath: String,
        finishBlock: (() -> Unit)? = null,
    ) {
        element.localImageSrcPath = paths.first
        element.localImageTargetPath = framePath
        element.engineImgPath = ""
        val cell = getCellView(element.getLayerId()) as? StaticModelCellView
        if (cell == null) {
            finishBlock?.invoke()
            return
        }
        cell.applyElement(element, finishBlock)
    }

    /** Empties the media cell of layerId and puts it back where its layer places it. */
    fun resetMediaLayer(layerId: String) {
        val cell = getCellView(layerId) as? StaticModelCellView ?: return
        cell.onDelete()
        cell.translationX = 0f
        cell.translationY = 0f
        cell.scaleX = 1f
        cell.scaleY = 1f
        cell.rotation = 0f
        prepareCellView(cell)
    }

    fun getModelCells(): List<IStaticCellView> = modelCells

    /** A tap selects the media cell under the finger: a filled one is reported, an empty one asked to be filled. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editable) return false
        if (event.action == MotionEvent.ACTION_UP) {
            val cell = modelCells.lastOrNull {
                val v = it as StaticModelCellView
                it.isEditable() && event.x >= v.left && event.x < v.right && event.y >= v.top && event.y < v.bottom
            } ?: return true
            currentElementId = cell.layerId
            if (cell.isViewFilled()) editUIListener?.onMediaLayerClick(cell.layerId)
            else editUIListener?.onClickEmptyCell(cell.layerId)
        }
        return true
    }

    fun recycle() {
        modelCells.forEach { it.releaseBitmap() }
    }

    fun release() {
        recycle()
        modelCells.forEach { it.destroy() }
        modelCells.clear()
        dyTextViews.clear()
        removeAllViews()
        viewScope.cancel()
    }
}

/** The scope a root view runs its view work in. */
internal fun scopeOf(rootView: StaticModelRootView): CoroutineScope = rootView.viewScope
