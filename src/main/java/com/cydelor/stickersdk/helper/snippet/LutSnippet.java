/*
 * Changes only the strength in slot 0; no method here sets a resource path.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.EffectParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.helper.EffectPriority;

/** The colour look-up effect; only its strength changes. */
public class LutSnippet extends EffectSnippet<EffectParam> {
    public LutSnippet(UFRenderView view) {
        super(view, EffectPriority.LUT);
    }

    public void setStrength(float strength) {
        // Cleared so the strength goes out without a resource update.
        param.isResUpdate = false;
        param.setStrength(0, strength);
        applyParam();
    }
}
