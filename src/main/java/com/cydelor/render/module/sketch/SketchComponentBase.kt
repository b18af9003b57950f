/*
 * Open base for sketch components, holding replaceable transform and viewport matrices, a private
 * main-thread coroutine scope, and a module-visible render view.
 */
package com.cydelor.render.module.sketch

import android.graphics.Matrix

import com.calnonex.component.base.component.sketch.ISketchComponent
import com.calnonex.component.base.edit.EditRenderView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * sketch实例
 */
open class SketchComponentBase : ISketchComponent {
    var parentTransformMatrix: Matrix = Matrix()

    var viewPortMatrix: Matrix = Matrix()
    private var scope: CoroutineScope = MainScope()

    /**
     * Starts null; both sketch blocks force-unwrap it, so it must be set before either one runs.
     */
    internal var renderView: EditRenderView? = null
}
