/*
 * Requires implementers to expose a readable, writable and nullable ViewGroup property.
 */
package com.calnonex.component.base.component.beauty

import android.view.ViewGroup

/**
 *  一像素包渲染view
 */
interface OnePixelHolder {

    var onePixelView: ViewGroup?
}
