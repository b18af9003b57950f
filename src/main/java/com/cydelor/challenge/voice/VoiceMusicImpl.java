package com.cydelor.challenge.voice;

import android.content.Context;

/**
 * Description:music impl
 */
public interface VoiceMusicImpl {
    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 播放
     */
    void play(int type);

    /**
     * 重播
     */
    void replay(int type);

    /**
     * 停止
     */
    void stop();
}
