/*
 * Keeps beauty strengths keyed by index alongside EffectParam's slots. getValue gives 0 for an
 * index not set, and reset empties these values after the inherited reset.
 */
package com.cydelor.render.param;

import java.util.HashMap;
import java.util.Map;

/** The beauty strengths (0 smoothing, 1 whitening ...), one value per index. */
public class BeautyParam extends EffectParam {
    private final Map<Integer, Float> values = new HashMap<>();

    public void setValue(int index, float value) {
        values.put(index, value);
    }

    public float getValue(int index) {
        Float v = values.get(index);
        return v == null ? 0f : v;
    }

    @Override
    public void reset() {
        super.reset();
        values.clear();
    }
}
