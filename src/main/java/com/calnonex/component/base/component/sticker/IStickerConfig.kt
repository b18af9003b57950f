package com.calnonex.component.base.component.sticker

/** A sticker of a template: its picture and where it sits. */
interface IStickerConfig {
    /** Path of the sticker's picture. */
    val path: String
    /** Centre of the sticker as fractions of the parent's width and height. */
    val centerX: Float
    val centerY: Float
    /** Width of the sticker as a fraction of the parent's width. */
    val widthRatio: Float
    val rotation: Float
}
