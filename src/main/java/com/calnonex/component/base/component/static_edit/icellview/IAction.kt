package com.calnonex.component.base.component.static_edit.icellview

/**
 * One edit step a template layer asks for (segment, filter, cloud algorithm ...), as read from the
 * template's JSON.
 */
interface IAction {
    var type: String?
    var path: String?
    var params: String?
    var style: String?
    var ratio: String?
    var needFace: Boolean?
    var synchronize: Boolean?
    var intensity: Float?
    var bokehType: String?
    var cloudalgoParams: String?
    var cloudalgoPath: String?
    var emotion: String?
    var gender: String?
    var age: String?
    var effectType: String?
    var modId: String?
    var ifParse: Boolean?
    var ifFace: Boolean?
    var projectId: String?
    var templateId: String?
    var videoRatio: String?
    var angle: Float?
    var spread: Float?
    var color: Float?
    var maskEnable: Int?
    var smooth: Int?
}
