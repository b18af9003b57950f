// A stand-in for the particle library's GL program: draws nothing.
package com.cydelor.particlelib.glutils;

public class BaseProgram {
    public BaseProgram(boolean flip) {
    }

    public void draw(int textureId) {
    }

    public void release() {
    }
}
