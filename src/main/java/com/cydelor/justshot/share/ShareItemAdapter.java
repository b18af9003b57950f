package com.cydelor.justshot.share;

/** The share targets offered on the share screen. */
public class ShareItemAdapter {

    public enum ShareItem {
        WHATSAPP, INSTAGRAM, FACEBOOK, MESSENGER, TWITTER, MORE
    }
}
