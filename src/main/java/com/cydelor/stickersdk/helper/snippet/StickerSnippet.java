/*
 * Loads a sticker resource into slot 0 and clears it again. Sound goes through an optional
 * PlayControl, and each sound call is skipped while none is set.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.EffectParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.render.sticker.StickerInfo;
import com.cydelor.stickersdk.helper.EffectPriority;

/** The face sticker effect; its sound goes through the PlayControl. */
public class StickerSnippet extends EffectSnippet<EffectParam> {
    private PlayControl playControl;
    private StickerCallback stickerCallback;

    public StickerSnippet(UFRenderView view) {
        super(view, EffectPriority.STICKER);
    }

    public void setPlayControl(PlayControl control) {
        playControl = control;
    }

    public void setStickerCallback(StickerCallback callback) {
        stickerCallback = callback;
    }

    /**
     * The steps for a new resource: path in slot 0, encrypted and new-resource flags, then apply.
     */
    public void setStickerPath(String path) {
        param.setResPath(0, path);
        param.isEncrypt = true;
        param.isResUpdate = true;
        applyParam();
    }

    /**
     * Music is stopped before the param is cleared, so no track outlives its sticker.
     */
    public void clear() {
        stopMusic();
        param.reset();
        param.isResUpdate = true;
        applyParam();
    }

    /** Type 0: no voice effect. */
    public void stopSoundEffect() {
        if (playControl != null) {
            playControl.initSoundEffect(0);
        }
    }

    public void stopMusic() {
        if (playControl != null) {
            // Sends an empty path with the flag false.
            playControl.controlMusic("", 6, false);
        }
    }

    public interface StickerCallback {
        void onStickerInfo(StickerInfo info);
    }
}
