// A stand-in for the native particle library: no particles are drawn.
package com.cydelor.particlelib;

public final class BZParticleUtil {
    private BZParticleUtil() {
    }

    public static void particlesOnDrawFrame(int texture, int frameBuffer) {
    }
}
