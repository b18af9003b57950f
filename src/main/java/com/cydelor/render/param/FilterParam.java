package com.cydelor.render.param;

/** A colour filter: the filter's folder and its strength (0..1). */
public class FilterParam extends EffectParam {
    public String path;
    public float strength = 1f;

    public String getResPath() {
        return path;
    }

    public void setResPath(String path) {
        this.path = path;
    }
}
