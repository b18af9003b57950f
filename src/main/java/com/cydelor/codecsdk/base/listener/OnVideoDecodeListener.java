package com.cydelor.codecsdk.base.listener;

/** Steps of the decoding of a video. */
public interface OnVideoDecodeListener {
    void onDecodeError();
}
