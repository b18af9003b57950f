package com.cydelor.slideplayer.module.music

import com.calnonex.component.base.component.music.IAudioPlayer

/** The one audio player of the music component. */
class AudioPlayer private constructor() : IAudioPlayer {
    companion object {
        private val instance = AudioPlayer()

        @JvmStatic
        fun getInstance(): AudioPlayer = instance
    }
}
