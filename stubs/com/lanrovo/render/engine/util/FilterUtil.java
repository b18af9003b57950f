// A stand-in for the native/GL render engine's filter helpers: the empty (pass-through) filter.
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.bean.Filter;

public final class FilterUtil {
    private FilterUtil() {
    }

    public static Filter getEmptyFilter() {
        return new Filter(null, "attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;"
                + "void main(){gl_Position=aPosition;vTextureCoord=aTextureCoord;}",
                "precision mediump float;varying vec2 vTextureCoord;uniform sampler2D texture;"
                        + "void main(){gl_FragColor=texture2D(texture,vTextureCoord);}");
    }
}
