package com.cydelor.render.param;

import java.util.Map;

/** A layer of the multiple-exposure effect: the filter folder, its intensity and named values (e.g. "faceRect"). */
public class ParamMultiExp extends EffectParam {
    public String path;
    public float intensity = 1f;
    public Map<String, Object> property;
}
