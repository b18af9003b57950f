package com.calnonex.component.base.component.retro

import com.calnonex.component.base.BaseComponent

/** The Retro render component as ComponentFactory hands it out. */
interface IRetroComponent : BaseComponent
