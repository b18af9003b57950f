/*
 * Groups the three parameter objects. Each is created once with the config and never replaced, so
 * the getters always return the same instances and callers change the look by mutating them in
 * place.
 */
package com.cydelor.core;

import com.cydelor.render.param.AdjustParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.param.MakeupParam;

/** The user's saved look: beauty strengths, colour adjustments and makeup. */
public class EffectConfig {
    private final BeautyParam beautyParam = new BeautyParam();
    private final AdjustParam adjustParam = new AdjustParam();
    private final MakeupParam makeupParam = new MakeupParam();

    public BeautyParam getBeautyParam() {
        return beautyParam;
    }

    public AdjustParam getAdjustParam() {
        return adjustParam;
    }

    public MakeupParam getMakeupParam() {
        return makeupParam;
    }
}
