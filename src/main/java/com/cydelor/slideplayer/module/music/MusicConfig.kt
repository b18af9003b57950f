package com.cydelor.slideplayer.module.music

import com.calnonex.component.base.component.music.IMusicConfig

/** The music of a template: its file and the player layer it plays in. */
class MusicConfig(override var filePath: String? = null, override var layerId: Int = 0) : IMusicConfig {
    override var filename: String? = null
}
