// A stand-in for the native/GL render engine's filter renderer: keeps the filter and its textures, draws nothing.
package com.lanrovo.render.engine.renderer;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.HashMap;
import java.util.Map;

public class FilterRenderer {
    private final Filter filter;
    private Texture texture;
    private final Map<String, Texture> uniforms = new HashMap<>();

    public FilterRenderer(Filter filter) { this.filter = filter; }
    public void setTexture(Texture texture) { this.texture = texture; }
    public void setUniformTexture(String name, Texture texture) { uniforms.put(name, texture); }
    public void draw() { }
    public void recycle() { texture = null; uniforms.clear(); }
}
