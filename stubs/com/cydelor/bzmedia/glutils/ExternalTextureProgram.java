// Stands in for the maker's native external-texture helper: no GL here, so handles are counted and no texture is made (id 0).
package com.cydelor.bzmedia.glutils;

import java.util.concurrent.atomic.AtomicLong;

public final class ExternalTextureProgram {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private ExternalTextureProgram() {
    }

    public static long initNative(boolean flip) {
        return NEXT_HANDLE.getAndIncrement();
    }

    public static int initGlResource(long handle) {
        return 0;
    }

    public static void releaseGlResource(long handle) {
    }
}
