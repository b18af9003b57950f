package com.calnonex.component.base.component.sketch

import com.calnonex.component.base.BaseComponent

/** The Sketch render component as ComponentFactory hands it out. */
interface ISketchComponent : BaseComponent
