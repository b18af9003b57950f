package com.calnonex.component.staticedit.bean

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
) : ILayer
