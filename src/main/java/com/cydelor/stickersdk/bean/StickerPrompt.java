package com.cydelor.stickersdk.bean;

/** What a sticker group asks of the user (a face, a camera, a pose ...) and the tips it shows. */
public class StickerPrompt {
    public boolean needFace;
    public boolean preferFrontCam;
    public boolean preferBackCam;
    public boolean preferLandscape;
    public boolean preferPortrait;
    public boolean preferMouthOpen;
    public boolean preferVideo;
    public boolean preferBlink;
    public String tipText;
    public String tipIcon;
    public int tipDuration;
    public String extraTipText;
    public String extraTipIcon;
    public int extraTipDuration;
}
