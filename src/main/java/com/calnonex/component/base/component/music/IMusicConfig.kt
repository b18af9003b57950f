package com.calnonex.component.base.component.music

/** The background music of a template: its file and the player layer it plays in. */
interface IMusicConfig {
    var filePath: String?
    var layerId: Int
    /** The file's extension, as the template's audio layer names it. */
    var filename: String?
}
