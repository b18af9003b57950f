package com.cydelor.justshot.fxcapture.template.meida.proxy

import android.graphics.SurfaceTexture

/**
 * 视频模板播放代理
 */
interface MediaPlayerProxy {

    /**
     * 播放对应的视频
     * @param path 视频地址
     * */
    fun play(path: String, onPlayerReady: () -> Unit)

    /**
     * 继续播放
     */
    fun resume()

    /**
     * 暂停播放
     */
    fun pause()

    /**
     * 设置播放画面的 SurfaceTexture
     */
    fun setSurfaceTexture(surface: SurfaceTexture)

    /**
     * 是否在播放视频
     */
    fun isPlaying(): Boolean

    /**
     * 销毁视频播放器
     */
    fun destroy()

    /**
     * 从头开始播放
     */
    fun resumeFromStart()
}
