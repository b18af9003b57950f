package com.calnonex.component.base.component.player

/** File kinds the template player exports, by file extension. */
enum class FileType(val value: String) {
    JPG(".jpg"),
    MP4(".mp4")
}
