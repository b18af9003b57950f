package com.cydelor.shop;

/** Told whether sharing (to unlock a resource) really happened. */
public interface ShareResultListener {
    void onShareResult(boolean shared);
}
