package com.cydelor.render.sticker;

/** The tips a playing sticker asks to show: text, icon and how long, plus a second tip. */
public class StickerInfo {
    public String tipText;
    public String tipIcon;
    public int tipDuration;
    public String extraTipText;
    public String extraTipIcon;
    public int extraTipDuration;
}
