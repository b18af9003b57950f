// A stand-in for the native/GL render engine's render buffer.
package com.lanrovo.render.engine.program;

public class RenderBuffer {
    public void recycle() { }
}
