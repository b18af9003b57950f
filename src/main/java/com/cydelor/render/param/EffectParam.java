/*
 * Holds an effect's per-slot strengths and resource paths on top of the base parameter object.
 * Subclasses add their own values and chain their reset through this one.
 */
package com.cydelor.render.param;

import com.lanrovo.renderlite.param.ParamBase;

import java.util.HashMap;
import java.util.Map;

/** An effect's inputs: a strength and a resource path per slot, and whether they are encrypted. */
public class EffectParam extends ParamBase {
    public boolean isEncrypt;
    private final Map<Integer, Float> strengths = new HashMap<>();
    private final Map<Integer, String> resPaths = new HashMap<>();

    public void setStrength(int slot, float strength) {
        strengths.put(slot, strength);
    }

    public float getStrength(int slot) {
        Float v = strengths.get(slot);
        // A slot that was never set reads as strength 0, while getResPath gives null for such a
        // slot.
        return v == null ? 0f : v;
    }

    public void setResPath(int slot, String path) {
        resPaths.put(slot, path);
    }

    public String getResPath(int slot) {
        return resPaths.get(slot);
    }

    @Override
    public void reset() {
        super.reset();
        strengths.clear();
        resPaths.clear();
    }
}
