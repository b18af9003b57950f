/*
 * Drives two effects on one engine: beauty through the EffectSnippet base, and colour adjustment
 * through a handle added here. Apply methods copy values into params owned here and do not keep
 * the caller's objects.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.AdjustParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.helper.EffectPriority;

/** The beauty effect, and beside it the colour adjustment effect. */
public class BeautySnippet extends EffectSnippet<BeautyParam> {
    /**
     * How many indexed values each apply copies; values at higher indexes are never copied.
     */
    private static final int BEAUTY_VALUES = 10;
    private static final int ADJUST_VALUES = 9;

    private final int adjustHandle;
    private final AdjustParam adjustParam;

    public BeautySnippet(UFRenderView view) {
        super(view, EffectPriority.BEAUTY);
        // The adjustment effect is added with tag ADJUST and rank EffectPriority.get(ADJUST),
        // which is 300.
        adjustHandle = view.getEngine().addEffect(EffectPriority.ADJUST, EffectPriority.get(EffectPriority.ADJUST));
        adjustParam = view.getEngine().getParam(adjustHandle);
    }

    public BeautyParam getBeautyParam() {
        return param;
    }

    public AdjustParam getAdjustParam() {
        return adjustParam;
    }

    /**
     * Null is ignored. Indexes 0 to 9 are copied, and then the beauty param is applied.
     */
    public void applyBeauty(BeautyParam beauty) {
        if (beauty == null) {
            return;
        }
        for (int i = 0; i < BEAUTY_VALUES; i++) {
            param.setValue(i, beauty.getValue(i));
        }
        applyParam();
    }

    public void applyAdjust(AdjustParam adjust) {
        if (adjust == null) {
            return;
        }
        for (int i = 0; i < ADJUST_VALUES; i++) {
            adjustParam.setValue(i, adjust.getValue(i));
        }
        // Unlike applyBeauty, this ends with releaseHandle on the adjust handle, not applyParam.
        releaseHandle(adjustHandle);
    }

    /**
     * Resets both params, applies the beauty one and passes the adjust handle to releaseHandle, as
     * applyAdjust does.
     */
    public void reset() {
        param.reset();
        adjustParam.reset();
        applyParam();
        releaseHandle(adjustHandle);
    }
}
