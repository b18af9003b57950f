package com.calnonex.component.base.component.music

/** The audio player behind the music component. */
interface IAudioPlayer
