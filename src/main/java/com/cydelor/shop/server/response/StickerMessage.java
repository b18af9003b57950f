package com.cydelor.shop.server.response;

import java.io.Serializable;

/** The shop's recommended sticker, kept with the day it was fetched and whether it may show. */
public class StickerMessage implements Serializable {
    private int sceneId;
    private int resId;
    private String day;
    private boolean enable;

    public int getSceneId() {
        return sceneId;
    }

    public int getResId() {
        return resId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
