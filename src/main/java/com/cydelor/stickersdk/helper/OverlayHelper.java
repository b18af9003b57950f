package com.cydelor.stickersdk.helper;

import android.content.Context;

/** The sticker overlay drawn over recorded frames; nothing is drawn once it is released. */
public class OverlayHelper {
    private boolean released;

    public OverlayHelper(Context context) {
    }

    public void release() {
        released = true;
    }
}
