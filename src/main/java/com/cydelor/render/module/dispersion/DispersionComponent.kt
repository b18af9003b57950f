package com.cydelor.render.module.dispersion

import com.calnonex.component.base.component.dispersion.IDispersionComponent
import com.calnonex.component.base.edit.EditRenderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The dispersion effect, rendered off-screen by an EditRenderView (see getResult). */
class DispersionComponent : IDispersionComponent {
    internal var editRenderView: EditRenderView? = null
    internal val scope: CoroutineScope = MainScope()
}
