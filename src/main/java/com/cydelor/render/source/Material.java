package com.cydelor.render.source;

/** A still picture handed to the engine in place of the live source. */
public class Material extends RenderSource {
    public Material() {
        super(0);
    }
}
