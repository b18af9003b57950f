package com.cydelor.util

import android.os.Build

object PlayerCompat {
    /**
     * Before Android 7 a paused MediaPlayer can lose its video surface while the screen is in the
     * background, so playback is rebuilt from the saved position instead of just started again.
     */
    fun needRestartOnResume(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
