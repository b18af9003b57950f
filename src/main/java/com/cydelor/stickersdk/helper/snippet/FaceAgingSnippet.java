/*
 * Slot 0 of its param carries both the face aging resource path and its strength.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.EffectParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.helper.EffectPriority;

/** The face aging effect, loaded from a resource folder. */
public class FaceAgingSnippet extends EffectSnippet<EffectParam> {
    public FaceAgingSnippet(UFRenderView view) {
        super(view, EffectPriority.FACE_AGING);
    }

    /**
     * Marks the resource as encrypted and new, so the path is applied as a fresh resource.
     */
    public void load(String path) {
        param.setResPath(0, path);
        param.isEncrypt = true;
        param.isResUpdate = true;
        applyParam();
    }

    /**
     * Clears the new-resource flag first, so a strength change is not sent as a resource update.
     */
    public void setStrength(float strength) {
        param.isResUpdate = false;
        param.setStrength(0, strength);
        applyParam();
    }

    public void reset() {
        param.reset();
        param.isResUpdate = true;
        applyParam();
    }
}
