/*
 * BaseComponent contract whose onDestroy defaults to a no-op, so overriding it is optional.
 */
package com.calnonex.component.base.component.beauty

import com.calnonex.component.base.BaseComponent

interface BeautyPixelComponent: BaseComponent {
    fun onDestroy() {}
}
