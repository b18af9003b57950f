package com.cydelor.codecsdk.base.listener;

/** An OnVideoDecodeListener that ignores every step; override the steps you need. */
public class OnVideoDecodeListenerAdapter implements OnVideoDecodeListener {
    @Override
    public void onDecodeError() {
    }
}
