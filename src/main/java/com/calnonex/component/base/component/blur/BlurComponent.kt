/*
 * Extends ComponentBase with one parameterless apply method.
 */
package com.calnonex.component.base.component.blur

import com.calnonex.component.base.ComponentBase

interface BlurComponent: ComponentBase {
    fun apply()
}
