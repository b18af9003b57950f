/*
 * Keeps one background param from its EffectSnippet base and pushes it to the render view after
 * each change.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.helper.EffectPriority;

/** The background effect (an image, a colour or a blur behind the person). */
public class BackgroundSnippet extends EffectSnippet<BackgroundParam> {
    public BackgroundSnippet(UFRenderView view) {
        super(view, EffectPriority.BACKGROUND);
    }

    /**
     * Copies the four fields into the snippet's own param, so the given object is not kept. Then
     * it flags a new resource before applying.
     */
    public void applyBackground(BackgroundParam background) {
        param.setType(background.type);
        param.setPath(background.path);
        param.setColor(background.color);
        param.setBlur(background.blur);
        param.isResUpdate = true;
        applyParam();
    }

    /**
     * Clears the param and flags it as a new resource before applying it.
     */
    public void reset() {
        param.reset();
        param.isResUpdate = true;
        applyParam();
    }
}
