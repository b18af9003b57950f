// Stand-in for the GL watermark pass of the face animation encoder: textures pass through unmarked.
package com.cydelor.faceanimtool.encoder;

import android.content.Context;

public class WatermarkProcessor {
    private final Context context;
    private final WatermarkParam param;

    public WatermarkProcessor(Context context, WatermarkParam param) {
        this.context = context;
        this.param = param;
    }

    public WatermarkParam getParam() {
        return param;
    }

    /** The texture to encode in place of textureId. */
    public int process(int textureId, int width, int height) {
        return textureId;
    }

    public void release() {
    }
}
