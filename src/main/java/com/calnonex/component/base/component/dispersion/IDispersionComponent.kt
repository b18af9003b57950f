package com.calnonex.component.base.component.dispersion

import com.calnonex.component.base.BaseComponent

/** The Dispersion render component as ComponentFactory hands it out. */
interface IDispersionComponent : BaseComponent
