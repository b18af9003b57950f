/*
 * Implements the neon component interface with a private main-thread coroutine scope and two
 * matrices for parent and viewport transforms.
 */
package com.cydelor.render.module.neon

import android.graphics.Matrix

import com.calnonex.component.base.component.neon.INeonComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class NeonComponentBase : INeonComponent {
    private var scope: CoroutineScope = MainScope()
    /**
     * Starts as identity; the reference cannot be reassigned, so callers change it in place.
     */
    val parentTransformMatrix: Matrix = Matrix()
    val viewPortMatrix: Matrix = Matrix()

    companion object

}
