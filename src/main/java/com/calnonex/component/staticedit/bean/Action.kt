package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.IAction

/** An edit step of a template layer, as read from layout.json. */
class Action(
    override var type: String? = null,
    override var path: String? = null,
    override var params: String? = null,
    override var style: String? = null,
    override var ratio: String? = null,
    override var needFace: Boolean? = null,
    override var synchronize: Boolean? = null,
    override var intensity: Float? = null,
    override var bokehType: String? = null,
    override var cloudalgoParams: String? = null,
    override var emotion: String? = null,
    override var gender: String? = null,
    override var age: String? = null,
    override var effectType: String? = null,
    override var modId: String? = null,
    override var ifParse: Boolean? = null,
    override var ifFace: Boolean? = null,
    override var cloudalgoPath: String? = null,
) : IAction
