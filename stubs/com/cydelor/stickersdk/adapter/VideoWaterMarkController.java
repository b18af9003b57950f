// Stands in for the maker's GL watermark drawer: no GL here, so frames pass through without the mark.
package com.cydelor.stickersdk.adapter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

public class VideoWaterMarkController {
    private Watermark watermark;

    public VideoWaterMarkController(Context context) {
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    /** The texture to encode for this frame. */
    public int gl_process(int textureId, int width, int height) {
        return textureId;
    }

    public void gl_release() {
    }
}
