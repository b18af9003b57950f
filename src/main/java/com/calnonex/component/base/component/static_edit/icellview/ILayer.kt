package com.calnonex.component.base.component.static_edit.icellview

/**
 * One layer of a template, as read from the template's JSON.
 */
interface ILayer {
    var id: String
    var type: String
    var name: String?
    var path: String?
    var editable: Int
    var refType: Int
    /** Start and length of the layer in the timeline, in ms. */
    var start: Long
    var duration: Long
    /** top, left, bottom, right as fractions of the canvas. */
    var rect: List<Float>?
    var refs: List<IRef>
    var actions: List<IAction>?
    var property: IProperty?
    var text_info: ITextInfo?
}
