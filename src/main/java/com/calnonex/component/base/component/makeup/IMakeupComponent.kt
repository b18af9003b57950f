package com.calnonex.component.base.component.makeup

import com.calnonex.component.base.BaseComponent

/** The makeup render component. */
interface IMakeupComponent : BaseComponent {
    fun release()
}
