/*
 * Callback that asks the host to show a tip given by a resource id.
 */
package com.cydelor.stickersdk.bean;

public interface TipCallback {
    void showTip(int resId);
}
