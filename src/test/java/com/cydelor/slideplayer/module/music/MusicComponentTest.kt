/*
 * Gets the music component from an initialised ComponentFactory. It checks that clipping a path
 * with no file extension reports one null result through the callback, and that newMusicConfig
 * yields a MusicConfig.
 */
package com.cydelor.slideplayer.module.music

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.music.IMusicCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicComponentTest {

    @Test
    fun aMusicNameWithoutExtensionIsNotClipped() {
        val app = RuntimeEnvironment.getApplication()
        ComponentFactory.getInstance().initFactory(app)
        val music = ComponentFactory.getInstance().musicComponent!!
        val results = mutableListOf<String?>()
        music.setMusicCallback(object : IMusicCallback {
            override fun onClipFinish(clipPath: String?) {
                results.add(clipPath)
            }
        })

        music.clipMusic(app, "song", 0, 5000)

        // Nothing is idled or awaited, so the callback is expected to have run before clipMusic
        // returned.
        assertEquals(listOf<String?>(null), results)
        assertTrue(music.newMusicConfig() is MusicConfig)
    }
}
