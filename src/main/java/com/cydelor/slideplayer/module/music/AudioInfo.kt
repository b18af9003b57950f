package com.cydelor.slideplayer.module.music

/** A song of the device's music list; size in bytes, duration in ms, dateAdded in s. */
data class AudioInfo(
    val title: String,
    val path: String,
    val size: Long,
    val duration: Long,
    val dateAdded: Long,
    val mimeType: String
)
