package com.cydelor.advanceditor.editbase.base;

/** Hears the end of a subscription offer that a panel opened; it does nothing unless overridden. */
public abstract class SubscribeCallback {
    public void onSubscribed() {
    }
}
