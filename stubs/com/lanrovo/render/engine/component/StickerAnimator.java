// A stand-in for the native/GL render engine's sticker animator: only its finish listener contract.
package com.lanrovo.render.engine.component;

public class StickerAnimator {
    public interface OnFinishListener {
        void onFinish();
    }
}
