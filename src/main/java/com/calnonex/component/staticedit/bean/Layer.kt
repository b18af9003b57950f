package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

/** One layer of a template, as read from layout.json. */
class Layer(
    override var id: String = "",
    override var type: String = "",
    override var name: String? = null,
    override var path: String? = null,
    override var editable: Int = 0,
    override var refType: Int = 0,
    override var start: Long = 0,
    override var duration: Long = 0,
    override var rect: List<Float>? = null,
    override var refs: List<IRef> = emptyList(),
    override var actions: List<IAction>? = null,
    override var property: IProperty? = null,
    override var text_info: ITextInfo? = null,
) : ILayer {
    /** How a text layer is tied to the edges of the view; none when the layer has a fixed place. */
    var constraints: IStaticConstraint? = null

    fun isConstraintsIsEmpty(): Boolean = constraints == null

    /** The rect ([top, left, bottom, right], parts of the canvas) as x, y, width, height. */
    val layerRatios2D: Ratios2D
        get() {
            val r = rect ?: return Ratios2D(0f, 0f, 0f, 0f)
            return Ratios2D(r[1], r[0], r[3] - r[1], r[2] - r[0])
        }

    data class Ratios2D(val x: Float, val y: Float, val width: Float, val height: Float)
}
