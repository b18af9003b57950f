package com.cydelor.render.param;

import java.util.Map;

/** The inputs of the SplitColors effect: the filter folder, its intensity and named extra values. */
public class ParamSplitColors extends EffectParam {
    public String path;
    public float intensity = 1f;
    public Map<String, Object> params;
}
