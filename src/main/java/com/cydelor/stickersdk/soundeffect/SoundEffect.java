package com.cydelor.stickersdk.soundeffect;

/** The voice effect a sticker asks for (0: none), applied to recorded sound. */
public class SoundEffect {
    private int type;

    public void initEngine(int type) {
        this.type = type;
    }

    public void release() {
        type = 0;
    }
}
