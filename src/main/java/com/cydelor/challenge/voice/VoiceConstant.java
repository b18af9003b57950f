package com.cydelor.challenge.voice;

/**
 * Description:常量
 */
public class VoiceConstant {
    /**
     * 语音通话
     */
    public static final String VOICE_TYPE_CALL = "VOICE_TYPE_CALL";
    /**
     * 语音音乐
     */
    public static final String VOICE_TYPE_MUSIC = "VOICE_TYPE_MUSIC";

    /**
     * 语音  SDK
     */
    public static final String VOICE_CALL_TYPE_GVOICE = "VOICE_CALL_TYPE_GVOICE";
    /**
     * 音乐管理
     */
    public static final String VOCIE_MUSIC_TYPE_CALL = "VOCIE_MUSIC_TYPE_CALL";

    /**
     * 音乐类型
     */
    static class VoiceMusicType {
        /**
         * 等待连接音
         */
        static final int WAITING_MUSIC = 0;
        /**
         * 通话音
         */
        static final int CONTENTED_MUSIC = 1;
    }

    /**
     * 通话
     */
    public static final int VOICE_CALL_JION_ROOM_TIMEOUT = 10 * 1000;

}
