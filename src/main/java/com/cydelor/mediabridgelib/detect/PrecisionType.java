package com.cydelor.mediabridgelib.detect;

/** How exactly the face tracker works; getValue() is the level the native tracker takes. */
public enum PrecisionType {
    LOW(0), MEDIUM(1), HIGH(2);

    private final int value;

    PrecisionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
