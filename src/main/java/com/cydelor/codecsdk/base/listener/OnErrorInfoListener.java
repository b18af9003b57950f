package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.asbtract.IVideoDecoder;

/** Told of an error of a decoder, with its message. */
public interface OnErrorInfoListener {
    void onErrorInfo(IVideoDecoder decoder, String error);
}
