// A stand-in for the native/GL render engine's render defaults (values read by the surface and not used).
package com.lanrovo.render.engine.renderer;

public final class RenderDefaults {
    public static float defaultX;
    public static float defaultW;
    public static float defaultU;
    public static float defaultV;
    public static float defaultY;
    public static float defaultZ;
    public static float defaultA;
    public static float defaultB;

    private RenderDefaults() {
    }
}
