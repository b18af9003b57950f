package com.cydelor.bzmedia.listener;

public interface OnRecordPCMListener {
    /** Gets the recorded PCM bytes and returns the bytes to encode. */
    byte[] onRecordPCM(byte[] bytes);
}
