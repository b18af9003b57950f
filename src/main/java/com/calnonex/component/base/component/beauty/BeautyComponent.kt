/*
 * Marker interface that tags a ComponentBase without adding any members.
 */
package com.calnonex.component.base.component.beauty

import com.calnonex.component.base.ComponentBase

interface BeautyComponent: ComponentBase {

}
