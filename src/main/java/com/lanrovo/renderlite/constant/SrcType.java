package com.lanrovo.renderlite.constant;

/** Where the camera frames come from; type() is the engine's source code. */
public enum SrcType {
    NONE(0), YUV(1), TEXTURE(2);

    private final int type;

    SrcType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
