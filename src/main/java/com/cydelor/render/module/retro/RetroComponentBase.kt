/*
 * Implements the retro component interface, keeping a private main-thread coroutine scope and two
 * identity-initialised matrices that callers change in place.
 */
package com.cydelor.render.module.retro

import android.graphics.Matrix

import com.calnonex.component.base.component.retro.IRetroComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class RetroComponentBase : IRetroComponent {

    private var scope: CoroutineScope = MainScope()

    val parentTransformMatrix: Matrix = Matrix()

    val viewPortMatrix: Matrix = Matrix()

    companion object
}
