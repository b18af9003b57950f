package com.calnonex.component.base.component.neon

import com.calnonex.component.base.BaseComponent

/** The Neon render component as ComponentFactory hands it out. */
interface INeonComponent : BaseComponent
