package com.cydelor.advanceditor.editbase.base;

/** Hears the end of a subscription offer that a panel opened. */
public abstract class SubscribeCallback {
}
