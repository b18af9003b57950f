package com.cydelor.justshot.fxcapture.template.meida

import com.cydelor.justshot.fxcapture.template.meida.proxy.MediaPlayerProxy

/**
 * 把所有调用转发给传入的播放代理
 */
class DelegatingMediaPlayerProxy(
    private val delegate: MediaPlayerProxy
) : MediaPlayerProxy by delegate
