/*
 * Callback for starting sound effects and sending numbered music commands.
 */
package com.cydelor.stickersdk.helper.snippet;

public interface PlayControl {

    void initSoundEffect(int type);

    void controlMusic(String path, int command, boolean isVoice);
}
