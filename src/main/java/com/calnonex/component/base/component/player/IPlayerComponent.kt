package com.calnonex.component.base.component.player

import com.calnonex.component.base.BaseComponent

/** The Player render component as ComponentFactory hands it out. */
interface IPlayerComponent : BaseComponent
