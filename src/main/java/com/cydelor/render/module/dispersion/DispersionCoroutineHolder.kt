/*
 * Implements IDispersionComponent holding only a private MainScope, whose coroutines run on the
 * main dispatcher.
 */
package com.cydelor.render.module.dispersion

import com.calnonex.component.base.component.dispersion.IDispersionComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

// 持有协程scope
class DispersionCoroutineHolder: IDispersionComponent {
    private var scope: CoroutineScope = MainScope()
}
